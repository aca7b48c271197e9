/*
 * Turns a status-query reply JSON object into a TransferRefundInfo. parse chooses one of two key
 * sets by checking for the 结果 key, then copies each value into the result through
 * PayPluginHelper.getJsonString. getResult returns that object. parse must run first, since
 * getResult returns null until then, and each parse replaces the previous result.
 */
package com.prilalix.qdpayplugin.transferrefund.query;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

public class TransferRefundResultParser implements ResponseParser {
    private TransferRefundInfo result;

    @Override
    public ApiResult getResult() {
        return result;
    }

    @Override
    public void parse(JSONObject json) {
        // A fresh instance on each call, so fields missing from this reply are not carried over
        // from an earlier one.
        result = new TransferRefundInfo();

        // Responses come either with Chinese keys or with short English keys
        if (json.has("结果")) {
            result.setResultCode(PayPluginHelper.getJsonString(json, "结果"));
            result.setResultMessage(PayPluginHelper.getJsonString(json, "结果描述"));
            // The order status key has no _输出 suffix, unlike the other output fields; it matches
            // the @订单状态 placeholder in the request.
            result.setSuccessFlag(PayPluginHelper.getJsonString(json, "订单状态"));
            result.setDeviceNo(PayPluginHelper.getJsonString(json, "设备编号_输出"));
            result.setClientOrderNo(PayPluginHelper.getJsonString(json, "客户端订单号_输出"));
            result.setOrderNo(PayPluginHelper.getJsonString(json, "订单号_输出"));
            result.setPayMoney(PayPluginHelper.getJsonString(json, "支付金额_输出"));
            result.setCardNo(PayPluginHelper.getJsonString(json, "卡号_输出"));
            result.setCardType(PayPluginHelper.getJsonString(json, "卡别_输出"));
            result.setBankName(PayPluginHelper.getJsonString(json, "卡名称_输出"));
            result.setInsertTime(PayPluginHelper.getJsonString(json, "交易时间_输出"));
            result.setAgentNo(PayPluginHelper.getJsonString(json, "商户编号_输出"));
            result.setAgentName(PayPluginHelper.getJsonString(json, "商户名称_输出"));

            result.setPayeePhone(PayPluginHelper.getJsonString(json, "收款人手机号_输出"));
            result.setPayerPhone(PayPluginHelper.getJsonString(json, "付款人手机号_输出"));
            result.setPayeeCardNo(PayPluginHelper.getJsonString(json, "收款人卡号_输出"));
            result.setPayeeBankName(PayPluginHelper.getJsonString(json, "收款人卡名称_输出"));
            result.setPayeeCardType(PayPluginHelper.getJsonString(json, "收款人卡别_输出"));

            result.setTransferMoney(PayPluginHelper.getJsonString(json, "转账还款金额_输出"));
            result.setModifyTime(PayPluginHelper.getJsonString(json, "修改时间_输出"));
            result.setHandlingFee(PayPluginHelper.getJsonString(json,"手续费_输出"));
            result.setMessage(PayPluginHelper.getJsonString(json, "备注_输出"));
            // transAgent and transAgentNo reuse the merchant name and number keys read above, so
            // in this branch they hold the same values as agentName and agentNo.
            result.setTransAgent(PayPluginHelper.getJsonString(json, "商户名称_输出"));
            result.setTransAgentNo(PayPluginHelper.getJsonString(json, "商户编号_输出"));
            result.setPayeeName(PayPluginHelper.getJsonString(json, "收款人姓名_输出"));
        } else {
            // The short-key branch reads the same fields under lowercase keys, some named
            // differently from the Chinese ones, for example pbcclientgid for the client order
            // number and apporderid for the order number.
            result.setResultCode(PayPluginHelper.getJsonString(json, "rescode"));
            result.setResultMessage(PayPluginHelper.getJsonString(json, "resmsg"));
            result.setSuccessFlag(PayPluginHelper.getJsonString(json, "sucflag"));
            result.setDeviceNo(PayPluginHelper.getJsonString(json, "eqno"));
            result.setClientOrderNo(PayPluginHelper.getJsonString(json, "pbcclientgid"));
            result.setOrderNo(PayPluginHelper.getJsonString(json, "apporderid"));
            result.setCardNo(PayPluginHelper.getJsonString(json, "cardno"));
            result.setCardType(PayPluginHelper.getJsonString(json, "cardtype"));
            result.setBankName(PayPluginHelper.getJsonString(json, "bankname"));
            result.setInsertTime(PayPluginHelper.getJsonString(json, "inserttime"));
            result.setPayMoney(PayPluginHelper.getJsonString(json, "paymoney"));
            result.setTransferMoney(PayPluginHelper.getJsonString(json, "transfermoney"));
            result.setAgentName(PayPluginHelper.getJsonString(json, "agentname"));
            result.setAgentNo(PayPluginHelper.getJsonString(json, "agentno"));

            result.setPayeePhone(PayPluginHelper.getJsonString(json, "payeephone"));
            result.setPayerPhone(PayPluginHelper.getJsonString(json, "payerphone"));
            result.setPayeeCardNo(PayPluginHelper.getJsonString(json,"payeecardno"));
            result.setPayeeBankName(PayPluginHelper.getJsonString(json,"payeebankname"));
            result.setPayeeCardType(PayPluginHelper.getJsonString(json, "payeecardtype"));

            result.setModifyTime(PayPluginHelper.getJsonString(json, "modifytime"));
            // Here the fee comes from handlingmoney, not from a key named after the field.
            result.setHandlingFee(PayPluginHelper.getJsonString(json, "handlingmoney"));
            result.setMessage(PayPluginHelper.getJsonString(json, "msg"));
            // Unlike the Chinese branch, the transfer merchant values have their own keys here and
            // can differ from agentname and agentno.
            result.setTransAgent(PayPluginHelper.getJsonString(json, "transagent"));
            result.setTransAgentNo(PayPluginHelper.getJsonString(json, "transagentno"));
            result.setPayeeName(PayPluginHelper.getJsonString(json, "payeename"));
        }
    }
}
