/*
 * Holds one parsed transfer response as Strings, plus the raw JSONObject it came from.
 * TransferParser fills every field on each parse, from either the Chinese or the plain key set. No
 * value is converted, so amounts, fees and times stay in the text form the server sent.
 */
package com.prilalix.qdpayplugin.transfer;

import org.json.JSONObject;

import com.prilalix.model.ApiResult;

public class TransferResult extends ApiResult
{
  /**
   * Holds "sucflag" or "订单状态" exactly as received; this class does not interpret it.
   */
  private String orderStatus;
  private String transferAmount;
  private String payeeName;
  private String payeeCardNo;
  private String payeeBankName;
  private String orderId;
  private String payAmount;
  private String payeeCardType;
  private String payerBankName;
  private String insertTime;
  private String message;
  private String merchantName;
  private String merchantNo;
  private String payerCardType;
  private String payerCardNo;
  /**
   * Taken from "handlingmoney" or "手续费_输出".
   */
  private String fee;
  private String remark;
  /**
   * For plain-keyed responses this is the object given to the parser; for Chinese-keyed ones it is
   * a copy that uses plain keys and also holds the payer name and phone.
   */
  private JSONObject rawObject;

  public void setRawObject(JSONObject rawObject)
  {
    this.rawObject = rawObject;
  }

  public String getOrderStatus()
  {
    return this.orderStatus;
  }

  public void setOrderStatus(String orderStatus)
  {
    this.orderStatus = orderStatus;
  }

  public String getOrderId()
  {
    return this.orderId;
  }

  public void setTransferAmount(String transferAmount)
  {
    this.transferAmount = transferAmount;
  }

  public String getRemark()
  {
    return this.remark;
  }

  public void setOrderId(String orderId)
  {
    this.orderId = orderId;
  }

  /**
   * Returns the stored reference, so changes made by a caller affect this result; it is null if
   * setRawObject was never called.
   */
  public JSONObject getRawObject()
  {
    return this.rawObject;
  }

  public void setPayeeBankName(String payeeBankName)
  {
    this.payeeBankName = payeeBankName;
  }

  public void setPayeeCardNo(String payeeCardNo)
  {
    this.payeeCardNo = payeeCardNo;
  }

  public void setPayeeName(String payeeName)
  {
    this.payeeName = payeeName;
  }

  public void setPayAmount(String payAmount)
  {
    this.payAmount = payAmount;
  }

  public void setPayeeCardType(String payeeCardType)
  {
    this.payeeCardType = payeeCardType;
  }

  public void setInsertTime(String insertTime)
  {
    this.insertTime = insertTime;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public void setMerchantName(String merchantName)
  {
    this.merchantName = merchantName;
  }

  public void setMerchantNo(String merchantNo)
  {
    this.merchantNo = merchantNo;
  }

  public void setPayerCardType(String payerCardType)
  {
    this.payerCardType = payerCardType;
  }

  public void setPayerBankName(String payerBankName)
  {
    this.payerBankName = payerBankName;
  }

  public void setFee(String fee)
  {
    this.fee = fee;
  }

  public void setPayerCardNo(String payerCardNo)
  {
    this.payerCardNo = payerCardNo;
  }

  public void setRemark(String remark)
  {
    this.remark = remark;
  }
}
