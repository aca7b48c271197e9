/*
 * Builds and sends a transfer request and hands its response to TransferParser. The constructor
 * serializes its String arguments through buildRequestJson and adds the result as the "req"
 * parameter. createTask supplies a TransferTask, whose parser fills a TransferResult. The payload
 * carries input values plus "_输出" output keys set to "?". Those output keys are the Chinese names
 * TransferParser reads back, so adding or renaming a returned field means changing both files.
 */
package com.prilalix.qdpayplugin.transfer;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferRequest extends BaseRequest
{
  private TransferTask task;

  /**
   * All arguments are Strings and are forwarded by position, so the order must match
   * buildRequestJson exactly. unusedPayParam and unusedDriverParam are passed along but never
   * written into the payload.
   */
  public TransferRequest(Context context, ResultListener listener, String appSign, String clientOrderNo, String orderNo, String deviceNo, String mobileDeviceNo, String transferAmount, String payAmount, String unusedPayParam, String extraInfo, String cardNo, String trackData, String location, String cardPassword, String payeePhone, String payerPhone, String merchantNo, String merchantToken, String merchantName, String payeeName, String payeeCardNo, String payeeBankName, String driverType, String unusedDriverParam, String deviceInfo, String arrivalSpeedFlag, String payerName, String clientTerminalNo, String clientChannel)
  {
    super(context, listener);
    // The payload is fixed at construction, so later changes to the source values are not sent.
    String str = buildRequestJson(context, appSign, clientOrderNo, orderNo, deviceNo, mobileDeviceNo, transferAmount, payAmount, unusedPayParam, extraInfo, cardNo, trackData, location, cardPassword, payeePhone, payerPhone, merchantNo, merchantToken, merchantName, payeeName, payeeCardNo, payeeBankName, driverType, unusedDriverParam, deviceInfo, arrivalSpeedFlag, payerName, clientTerminalNo, clientChannel);
    // Only a label is logged here; the JSON string is not.
    PayPluginHelper.logDebug("转账请求：");
    addParam("req", str);
  }

  @Override
  public Response createTask()
  {
    // Each call creates a new task bound to this request and replaces the one kept before.
    this.task = new TransferTask(this);
    return this.task;
  }

  /**
   * Returns the serialized JSON string and has no effect on the request itself, so it can be used
   * to inspect what the constructor would add.
   */
  public String buildRequestJson(Context context, String appSign, String clientOrderNo, String orderNo, String deviceNo, String mobileDeviceNo, String transferAmount, String payAmount, String unusedPayParam, String extraInfo, String cardNo, String trackData, String location, String cardPassword, String payeePhone, String payerPhone, String merchantNo, String merchantToken, String merchantName, String payeeName, String payeeCardNo, String payeeBankName, String driverType, String unusedDriverParam, String deviceInfo, String arrivalSpeedFlag, String payerName, String clientTerminalNo, String clientChannel)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("schema", "中间件");
      // Compared with the swipe request in ProblemRequest, this type adds an order number,
      // separate transfer and pay amounts, payee and payer details and an arrival-speed flag.
      json.put("type", "转账");
      json.put("@appsign", appSign);
      json.put("@订单号", orderNo);
      json.put("@设备编号", deviceNo);
      json.put("@移动设备编号", mobileDeviceNo);
      json.put("@客户端订单号", clientOrderNo);
      json.put("@转账金额", transferAmount);
      json.put("@支付金额", payAmount);
      json.put("@附加信息", extraInfo);
      json.put("@卡号", cardNo);
      json.put("@磁道信息", trackData);
      json.put("@位置信息", location);
      json.put("@卡密码", cardPassword);
      json.put("@收款人手机号", payeePhone);
      json.put("@付款人手机号", payerPhone);
      json.put("@收款人名称", payeeName);
      json.put("@收款人卡号", payeeCardNo);
      json.put("@收款卡名称", payeeBankName);
      json.put("@商户编号", merchantNo);
      json.put("@商户访问凭证", merchantToken);
      json.put("@驱动类型", driverType);
      // Model and OS version come from indexes 0 and 1 of the DebugLog array, which is fetched
      // separately for each key.
      json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
      json.put("@手机系统", "android");
      json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
      json.put("@商户名称", merchantName);
      // The signature, app version, build version and ip keys are always sent empty; "@是否可以拍照" and
      // "@输入方式" always carry the fixed values shown.
      json.put("@密码签名", "");
      json.put("@设备信息", deviceInfo);
      json.put("@到账速度标识", arrivalSpeedFlag);
      json.put("@付款人名称", payerName);
      json.put("@客户端终端编号", clientTerminalNo);
      json.put("@客户端渠道", clientChannel);
      json.put("@内核版本号", DebugLog.getKernelVersion(context));
      json.put("@应用版本号", "");
      json.put("@构建版本号", "");
      json.put("@是否可以拍照", "1");
      json.put("@ip", "");
      json.put("@输入方式", "021");
      // output fields requested from the server
      json.put("@转账金额_输出", "?");
      json.put("@收款人名称_输出", "?");
      json.put("@收款人卡号_输出", "?");
      json.put("@收款卡名称_输出", "?");
      json.put("@订单号_输出", "?");
      json.put("@订单状态", "?");
      json.put("@支付金额_输出", "?");
      json.put("@收款人卡类型_输出", "?");
      json.put("@付款人卡类型_输出", "?");
      json.put("@付款人卡名称_输出", "?");
      json.put("@付款人卡号_输出", "?");
      json.put("@手续费_输出", "?");
      json.put("@交易时间_输出", "?");
      json.put("@文字描述_输出", "?");
      json.put("@商户名称_输出", "?");
      json.put("@商户编号_输出", "?");
      json.put("@备注_输出", "?");
      // These two outputs are requested even though TransferParser stores them only in the raw
      // object and not in TransferResult fields.
      json.put("@付款人名称_输出", "?");
      json.put("@付款人手机号_输出", "?");
      // Requesting "@结果" is what makes a Chinese-keyed response carry that key, which
      // TransferParser uses to choose its branch.
      json.put("@结果", "?");
      json.put("@结果描述", "?");
      json.put("@接口名称", "?");
    }
    catch (JSONException e)
    {
      // On a JSONException the stack trace is printed and the partly filled object is still
      // serialized and returned.
      e.printStackTrace();
    }
    return json.toString();
  }
}
