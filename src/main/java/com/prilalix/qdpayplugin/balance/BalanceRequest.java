/*
 * Builds the balance-query payload when the request is constructed, logs a reduced copy and
 * attaches the full payload as the req parameter. The JSON holds a fixed schema and type, then
 * @-prefixed keys filled from the caller's arguments and from device details read through
 * DebugLog. createTask later pairs the request with a BalanceTask. Its parser reads 结果, 结果描述,
 * answer_data_输出 and problem_list, which the payload names with an @ prefix.
 */
package com.prilalix.qdpayplugin.balance;

import android.content.Context;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRequest extends BaseRequest {
	private BalanceTask task;
	
	/**
	 * The arguments are read only during construction. The req parameter is built from them once.
	 */
	public BalanceRequest(Context cxt, ResultListener listener,
			String appSign, String clientOrderNo, String unusedOrderNo, String terminalNo,
			String mobileDeviceNo, String unusedAmount, String extraInfo, String cardNo,
			String trackData, String location, String driverType, String merchantNo,
			String merchantName, String unusedMerchantParam, String unusedMerchantValue,
			String merchantToken, String deviceInfo, String unusedDeviceParam, String answerData,
			String clientTerminalNo, String channelId) {	
		super(cxt,listener);
		String req = buildRequest(cxt, appSign, clientOrderNo, unusedOrderNo, terminalNo,
				mobileDeviceNo, unusedAmount, extraInfo, cardNo, trackData, location, driverType,
				merchantNo, merchantName, unusedMerchantParam, unusedMerchantValue,
				merchantToken, deviceInfo, unusedDeviceParam, answerData, clientTerminalNo, channelId);
		// The logged copy has the track data and merchant credential removed and the card number
		// masked, but the payload added below still carries them.
		PayPluginHelper.logDebug("查余额验证请求：" + maskForLog(req));
		addParam("req", req);
	}

	@Override
	public Response createTask() {
		// Each call makes a new BalanceTask bound to this request and stores it in task, replacing
		// any earlier one.
		task = new BalanceTask(this);
		return task;
	}
	
	public String buildRequest(Context cxt, String appSign, String clientOrderNo,
			String unusedOrderNo, String terminalNo, String mobileDeviceNo,
			String unusedAmount, String extraInfo, String cardNo, String trackData,
			String location, String driverType, String merchantNo, String merchantName,
			String unusedMerchantParam, String unusedMerchantValue, String merchantToken,
			String deviceInfo, String unusedDeviceParam, String answerData,
			String clientTerminalNo, String channelId) {
		// Parameters named unused... are accepted but never written into the payload. clientOrderNo is
		// sent as the client order number.
		JSONObject json = new JSONObject();
		// org.json's put removes a key whose value is null, so a null argument is left out of the
		// payload instead of being sent as null.
		try {
			json.put("schema", "中间件");
			json.put("type", "刷卡联网_查余额");
			json.put("@appsign", appSign);
			json.put("@设备编号", terminalNo);
			json.put("@移动设备编号", mobileDeviceNo);
			json.put("@客户端订单号", clientOrderNo);
			json.put("@附加信息", extraInfo);
			json.put("@卡号", cardNo);
			json.put("@磁道信息", trackData);
			json.put("@位置信息", location);
			json.put("@商户编号", merchantNo);
			json.put("@商户名称", merchantName);
			json.put("@商户访问凭证", merchantToken);
			json.put("@驱动类型", driverType);
			// getPhoneModelAndVersion is called twice. Element 0 fills the phone model key and
			// element 1 fills the system version key.
			json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
			json.put("@手机系统", "android");
			json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
			json.put("@密码签名", "");
			json.put("@设备信息", deviceInfo);
			json.put("@answer_data", answerData);
			json.put("@内核版本号", DebugLog.getKernelVersion(cxt));
			json.put("@应用版本号", "");
			json.put("@构建版本号", "");
			json.put("@客户端终端编号", clientTerminalNo);
			json.put("@客户端渠道", channelId);
			json.put("@ip", "");
			json.put("@输入方式", "021");
			// From here down, the keys carry fixed placeholder values instead of arguments.
			json.put("@接口名称", "?");
			json.put("@answer_data_输出", "?");
			json.put("@problem_list", "@@1");
			json.put("@结果", "?");
			json.put("@结果描述", "?");
		} catch (JSONException e) {
			// A JSONException is only printed. The method still returns the keys that were added
			// before the failure.
			e.printStackTrace();
		}
		return json.toString(); 
	}

	// 日志中去掉磁道信息和商户访问凭证，卡号脱敏
	private static String maskForLog(String req) {
		// If req does not parse as JSON, the log line gets an empty string in place of the
		// payload.
		try {
			JSONObject json = new JSONObject(req);
			json.remove("@磁道信息");
			json.remove("@商户访问凭证");
			// optString yields an empty string when @卡号 is absent, so the masking helper receives
			// a string even when the card number was null and left out.
			json.put("@卡号", PayPluginHelper.maskCardNumber(json.optString("@卡号"), 6, 4));
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}

}
