/*
 * Turns a transfer response into a TransferResult, accepting either the Chinese output keys
 * requested by TransferRequest or plain lowercase keys. Both branches fill the same setters, so
 * callers see the same fields whichever form arrives. For a Chinese-keyed response, the code also
 * builds a plain-keyed copy as the raw object, so getRawObject uses one key scheme in both cases.
 * getResult returns null until parse has run, and each parse call replaces the previous result.
 */
package com.prilalix.qdpayplugin.transfer;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

public class TransferParser implements ResponseParser
{
  private TransferResult result;

  @Override
  public ApiResult getResult()
  {
    return this.result;
  }

  @Override
  public void parse(JSONObject json)
  {
    // A new result is made on every call, so values from an earlier response never carry over.
    this.result = new TransferResult();
    // responses with Chinese keys are also converted into a plain-keyed object
    if (json.has("结果"))
    {
      this.result.setResultCode(PayPluginHelper.getJsonString(json, "结果"));
      this.result.setResultMessage(PayPluginHelper.getJsonString(json, "结果描述"));
      this.result.setTransferAmount(PayPluginHelper.getJsonString(json, "转账金额_输出"));
      this.result.setPayeeName(PayPluginHelper.getJsonString(json, "收款人名称_输出"));
      this.result.setPayeeCardNo(PayPluginHelper.getJsonString(json, "收款人卡号_输出"));
      this.result.setPayeeBankName(PayPluginHelper.getJsonString(json, "收款卡名称_输出"));
      this.result.setOrderId(PayPluginHelper.getJsonString(json, "订单号_输出"));
      this.result.setOrderStatus(PayPluginHelper.getJsonString(json, "订单状态"));
      this.result.setPayAmount(PayPluginHelper.getJsonString(json, "支付金额_输出"));
      this.result.setPayeeCardType(PayPluginHelper.getJsonString(json, "收款人卡类型_输出"));
      this.result.setPayerCardType(PayPluginHelper.getJsonString(json, "付款人卡类型_输出"));
      this.result.setPayerBankName(PayPluginHelper.getJsonString(json, "付款人卡名称_输出"));
      this.result.setPayerCardNo(PayPluginHelper.getJsonString(json, "付款人卡号_输出"));
      this.result.setFee(PayPluginHelper.getJsonString(json, "手续费_输出"));
      this.result.setInsertTime(PayPluginHelper.getJsonString(json, "交易时间_输出"));
      this.result.setMessage(PayPluginHelper.getJsonString(json, "文字描述_输出"));
      this.result.setMerchantName(PayPluginHelper.getJsonString(json, "商户名称_输出"));
      this.result.setMerchantNo(PayPluginHelper.getJsonString(json, "商户编号_输出"));
      this.result.setRemark(PayPluginHelper.getJsonString(json, "备注_输出"));
      // The keys here are exactly the ones the plain branch reads, so code consuming the raw
      // object works for either response form.
      JSONObject rawObject = new JSONObject();
      try
      {
        rawObject.put("rescode", PayPluginHelper.getJsonString(json, "结果"));
        rawObject.put("resmsg", PayPluginHelper.getJsonString(json, "结果描述"));
        rawObject.put("transfermoney", PayPluginHelper.getJsonString(json, "转账金额_输出"));
        rawObject.put("payeename", PayPluginHelper.getJsonString(json, "收款人名称_输出"));
        rawObject.put("payeecardno", PayPluginHelper.getJsonString(json, "收款人卡号_输出"));
        rawObject.put("payeebankname", PayPluginHelper.getJsonString(json, "收款卡名称_输出"));
        rawObject.put("apporderid", PayPluginHelper.getJsonString(json, "订单号_输出"));
        // Order status maps to "sucflag" and comes from "订单状态", the one field here without the
        // "_输出" suffix.
        rawObject.put("sucflag", PayPluginHelper.getJsonString(json, "订单状态"));
        rawObject.put("paymoney", PayPluginHelper.getJsonString(json, "支付金额_输出"));
        rawObject.put("payeecardtype", PayPluginHelper.getJsonString(json, "收款人卡类型_输出"));
        rawObject.put("cardtype", PayPluginHelper.getJsonString(json, "付款人卡类型_输出"));
        rawObject.put("cardno", PayPluginHelper.getJsonString(json, "付款人卡号_输出"));
        rawObject.put("bankname", PayPluginHelper.getJsonString(json, "付款人卡名称_输出"));
        rawObject.put("handlingmoney", PayPluginHelper.getJsonString(json, "手续费_输出"));
        rawObject.put("inserttime", PayPluginHelper.getJsonString(json, "交易时间_输出"));
        // Payer name and phone go only into the raw object; TransferResult has no separate fields
        // for them.
        rawObject.put("payername", PayPluginHelper.getJsonString(json, "付款人名称_输出"));
        rawObject.put("payerphone", PayPluginHelper.getJsonString(json, "付款人手机号_输出"));
        rawObject.put("msg", PayPluginHelper.getJsonString(json, "文字描述_输出"));
        rawObject.put("transagent", PayPluginHelper.getJsonString(json, "商户名称_输出"));
        rawObject.put("transagentno", PayPluginHelper.getJsonString(json, "商户编号_输出"));
        rawObject.put("remark", PayPluginHelper.getJsonString(json, "备注_输出"));
      }
      catch (JSONException e)
      {
        // If a put fails, the raw object keeps the keys added before the failure and is still
        // stored below.
        e.printStackTrace();
      }
      PayPluginHelper.logDebug("转账返回网页：" + rawObject.toString());
      this.result.setRawObject(rawObject);
    }
    else
    {
      this.result.setResultCode(PayPluginHelper.getJsonString(json, "rescode"));
      this.result.setResultMessage(PayPluginHelper.getJsonString(json, "resmsg"));
      this.result.setTransferAmount(PayPluginHelper.getJsonString(json, "transfermoney"));
      this.result.setPayeeName(PayPluginHelper.getJsonString(json, "payeename"));
      this.result.setPayeeCardNo(PayPluginHelper.getJsonString(json, "payeecardno"));
      this.result.setPayeeBankName(PayPluginHelper.getJsonString(json, "payeebankname"));
      this.result.setOrderId(PayPluginHelper.getJsonString(json, "apporderid"));
      this.result.setOrderStatus(PayPluginHelper.getJsonString(json, "sucflag"));
      this.result.setPayAmount(PayPluginHelper.getJsonString(json, "paymoney"));
      this.result.setPayeeCardType(PayPluginHelper.getJsonString(json, "payeecardtype"));
      // In the plain form, the payer card fields are the unprefixed "cardtype", "cardno" and
      // "bankname", while the payee fields carry a "payee" prefix.
      this.result.setPayerCardType(PayPluginHelper.getJsonString(json, "cardtype"));
      this.result.setPayerCardNo(PayPluginHelper.getJsonString(json, "cardno"));
      this.result.setPayerBankName(PayPluginHelper.getJsonString(json, "bankname"));
      this.result.setFee(PayPluginHelper.getJsonString(json, "handlingmoney"));
      this.result.setInsertTime(PayPluginHelper.getJsonString(json, "inserttime"));
      this.result.setMessage(PayPluginHelper.getJsonString(json, "msg"));
      this.result.setMerchantName(PayPluginHelper.getJsonString(json, "transagent"));
      this.result.setMerchantNo(PayPluginHelper.getJsonString(json, "transagentno"));
      this.result.setRemark(PayPluginHelper.getJsonString(json, "remark"));
      // The incoming object itself is stored, not a copy, so any keys the response holds beyond
      // those read above stay reachable through getRawObject.
      this.result.setRawObject(json);
    }
  }
}
