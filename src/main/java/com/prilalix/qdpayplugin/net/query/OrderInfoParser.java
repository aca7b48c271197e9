/*
 * Turns the JSON of an order status reply into an OrderInfo. The reply comes in one of two key
 * sets, and which key set is present decides how it is read. getResult returns the object built by
 * the latest parse call.
 */
package com.prilalix.qdpayplugin.net.query;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

/**
 * 订单状态查询结果解析，支持中文键和英文键两种格式
 *
 */
public class OrderInfoParser implements ResponseParser {
    long timestamp = System.currentTimeMillis();
    /**
     * Replaced on every parse and null before the first one.
     */
    OrderInfo order;
    @Override
    public ApiResult getResult() {
        return order;
    }

    @Override
    public void parse(JSONObject json) {
    	order = new OrderInfo();
    	// The presence of the escaped result key picks the format; e.g.
    	// {"rescode":"0","resmsg":"ok"} lacks it and so takes the lowercase branch.
    	if(json.has("\u7ed3\u679c")){
            // These keys are the output keys that StatusQueryRequest asks for, minus their leading
            // "@".
            order.setResultCode(PayPluginHelper.getJsonString(json, "\u7ed3\u679c"));
            order.setResultMessage(PayPluginHelper.getJsonString(json, "\u7ed3\u679c\u63cf\u8ff0"));
            // This branch fills 14 values, so order time, eqNo, payee phone and email and all
            // payer fields stay null.
            order.setClientGid(PayPluginHelper.getJsonString(json, "\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7_\u8f93\u51fa"));
            order.setAppOrderId(PayPluginHelper.getJsonString(json, "\u8ba2\u5355\u53f7_\u8f93\u51fa"));
            order.setSuccessFlag(PayPluginHelper.getJsonString(json, "\u8ba2\u5355\u72b6\u6001"));
            order.setCardNo(PayPluginHelper.getJsonString(json, "\u5361\u53f7_\u8f93\u51fa"));
            order.setCardType(PayPluginHelper.getJsonString(json, "\u5361\u522b"));
            order.setBankCardName(PayPluginHelper.getJsonString(json, "\u5361\u540d\u79f0_\u8f93\u51fa"));
            order.setPayeeNo(PayPluginHelper.getJsonString(json, "\u5546\u6237\u7f16\u53f7_\u8f93\u51fa"));
            order.setPayeeName(PayPluginHelper.getJsonString(json, "\u5546\u6237\u540d\u79f0_\u8f93\u51fa"));
            order.setPayeeSign(PayPluginHelper.getJsonString(json, "\u5546\u6237\u8bbf\u95ee\u51ed\u8bc1_\u8f93\u51fa"));
            order.setModifyTime(PayPluginHelper.getJsonString(json, "\u4fee\u6539\u65f6\u95f4"));
            order.setPayMoney(PayPluginHelper.getJsonString(json, "\u91d1\u989d_\u8f93\u51fa"));
            order.setRemark(PayPluginHelper.getJsonString(json, "\u5907\u6ce8_\u8f93\u51fa"));
        }else{
            // This branch reads 23 lowercase keys, covering every field of OrderInfo.
            order.setResultCode(PayPluginHelper.getJsonString(json, "rescode"));
            order.setResultMessage(PayPluginHelper.getJsonString(json, "resmsg"));
            order.setSuccessFlag(PayPluginHelper.getJsonString(json, "sucflag"));
            order.setEqNo(PayPluginHelper.getJsonString(json, "eqno"));
            order.setClientGid(PayPluginHelper.getJsonString(json, "pbcclientgid"));
            order.setAppOrderId(PayPluginHelper.getJsonString(json, "apporderid"));
            order.setCardNo(PayPluginHelper.getJsonString(json, "cardno"));
            order.setCardType(PayPluginHelper.getJsonString(json, "cardtype"));
            order.setBankCardName(PayPluginHelper.getJsonString(json, "bankcardname"));
            order.setOrderTime(PayPluginHelper.getJsonString(json, "ordertime"));
            order.setPayMoney(PayPluginHelper.getJsonString(json, "paymoney"));
            order.setPayeeNo(PayPluginHelper.getJsonString(json, "payeeno"));
            order.setPayeeName(PayPluginHelper.getJsonString(json, "payeename"));
            order.setPayeePhone(PayPluginHelper.getJsonString(json, "payeephone"));
            order.setPayeeEmail(PayPluginHelper.getJsonString(json, "payeeemail"));
            order.setPayeeSign(PayPluginHelper.getJsonString(json, "payeesign"));
            order.setPayerNo(PayPluginHelper.getJsonString(json, "payerno"));
            order.setPayerName(PayPluginHelper.getJsonString(json, "payername"));
            order.setPayerPhone(PayPluginHelper.getJsonString(json, "payerphone"));
            order.setPayerEmail(PayPluginHelper.getJsonString(json, "payeremail"));
            order.setPayerSign(PayPluginHelper.getJsonString(json, "payersign"));
            order.setModifyTime(PayPluginHelper.getJsonString(json, "modifytime"));
            order.setRemark(PayPluginHelper.getJsonString(json, "remark"));
        }
    }
}
