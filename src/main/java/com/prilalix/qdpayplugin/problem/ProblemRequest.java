/*
 * Builds and sends a card-swipe request and hands its response to ProblemParser. The constructor
 * turns all its String arguments into one JSON payload with buildRequestJson and adds it as the
 * "req" parameter. createTask then supplies a ProblemTask, whose ProblemParser reads the result
 * code, message, answer data and problem list into a ProblemResult. The payload mixes input
 * values, device details read from DebugLog, and output keys that tell the server which fields to
 * return.
 */
package com.prilalix.qdpayplugin.problem;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemRequest extends BaseRequest
{
  private ProblemTask task;

  /**
   * Every argument is a String passed on by position, so swapping two of them still compiles but
   * sends values under the wrong keys. The payload is serialized once here, so nothing changed
   * after construction reaches the request.
   */
  public ProblemRequest(Context context, ResultListener listener, String appSign, String clientOrderNo, String unused2, String deviceNo, String mobileDeviceNo, String amount, String unused6, String extraInfo, String cardNo, String trackData, String location, String merchantNo, String merchantName, String unused13, String unused14, String merchantToken, String unused16, String unused17, String unused18, String unused19, String unused20, String driverType, String unused22, String unused23, String unused24, String answerData, String clientTerminalNo, String clientChannel, String deviceInfo)
  {
    super(context, listener);
    String str = buildRequestJson(context, appSign, clientOrderNo, unused2, deviceNo, mobileDeviceNo, amount, unused6, extraInfo, cardNo, trackData, location, merchantNo, merchantName, unused13, unused14, merchantToken, unused16, unused17, unused18, unused19, unused20, driverType, unused22, unused23, unused24, answerData, clientTerminalNo, clientChannel, deviceInfo);
    // Only a label is logged; the payload itself is not written to the log.
    PayPluginHelper.logDebug("transaction_verify:");
    addParam("req", str);
  }

  @Override
  public Response createTask()
  {
    // Each call builds a new task bound to this request and keeps only the latest one in the
    // field.
    this.task = new ProblemTask(this);
    return this.task;
  }

  /**
   * Public and side-effect free apart from DebugLog reads, so it can be called to inspect the
   * exact string the constructor sends.
   */
  public String buildRequestJson(Context context, String appSign, String clientOrderNo, String unused2, String deviceNo, String mobileDeviceNo, String amount, String unused6, String extraInfo, String cardNo, String trackData, String location, String merchantNo, String merchantName, String unused13, String unused14, String merchantToken, String unused16, String unused17, String unused18, String unused19, String unused20, String driverType, String unused22, String unused23, String unused24, String answerData, String clientTerminalNo, String clientChannel, String deviceInfo)
  {
    JSONObject json = new JSONObject();
    try
    {
      // The schema and type pair identify the operation; TransferRequest uses the same schema with
      // a different type.
      json.put("schema", "中间件");
      json.put("type", "刷卡联网_消费");
      json.put("@appsign", appSign);
      json.put("@设备编号", deviceNo);
      json.put("@移动设备编号", mobileDeviceNo);
      json.put("@客户端订单号", clientOrderNo);
      json.put("@金额", amount);
      json.put("@附加信息", extraInfo);
      json.put("@卡号", cardNo);
      json.put("@磁道信息", trackData);
      json.put("@位置信息", location);
      json.put("@商户编号", merchantNo);
      json.put("@商户名称", merchantName);
      json.put("@商户访问凭证", merchantToken);
      json.put("@驱动类型", driverType);
      // Model and OS version come from indexes 0 and 1 of the same DebugLog array, which is
      // fetched once per field.
      json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
      json.put("@手机系统", "android");
      json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
      // This key, the app and build version keys and "@ip" are always sent as empty strings.
      json.put("@密码签名", "");
      json.put("@设备信息", deviceInfo);
      json.put("@answer_data", answerData);
      json.put("@内核版本号", DebugLog.getKernelVersion(context));
      json.put("@应用版本号", "");
      json.put("@构建版本号", "");
      json.put("@客户端终端编号", clientTerminalNo);
      json.put("@客户端渠道", clientChannel);
      json.put("@ip", "");
      json.put("@输入方式", "021");
      // output fields requested from the server
      json.put("@接口名称", "?");
      json.put("@answer_data_输出", "?");
      // Unlike the other output keys, problem_list is requested with "@@1"; ProblemParser accepts
      // it back either as an array or as a single object.
      json.put("@problem_list", "@@1");
      json.put("@结果", "?");
      json.put("@结果描述", "?");
    }
    catch (JSONException e)
    {
      // On a JSONException the trace is printed and the keys put so far are still serialized and
      // sent.
      e.printStackTrace();
    }
    return json.toString();
  }
}
