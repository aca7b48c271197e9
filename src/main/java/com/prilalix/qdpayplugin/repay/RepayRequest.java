/*
 * Builds the repayment payload during construction, logs a reduced copy and attaches the full
 * payload as the req parameter. Amounts, card data, the password, payee and payer details and
 * merchant credentials go in as @-prefixed keys, next to device details from DebugLog. Output keys
 * ending in _输出 and the result keys follow with the value ?. RepayParser reads most of these
 * names, without the @, from the response handled by the RepayTask that createTask returns.
 */
package com.prilalix.qdpayplugin.repay;

import android.content.Context;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayRequest extends BaseRequest{

	private RepayTask task;
	
	/**
	 * The parameter order here must match buildRequest's. Both are long runs of Strings, so a
	 * shifted argument still compiles and quietly fills the wrong key.
	 */
	public RepayRequest(Context cxt, ResultListener listener,
			String appSign, String clientOrderNo, String orderNo,
			String terminalNo, String mobileDeviceNo, String amount,
			String payAmount, String unusedPayParam, String appcde,
			String cardNo, String trackData, String location,
			String passwd, String payeePhoneNo, String payerPhoneNo,
			String merchantNo, String merchantToken, String merchantName,
			String payeeName, String payeeCardNo, String payeeBankName,
			String driverType, String unusedDriverParam, String deviceInfo,
			String unusedPayerParam, String payerName, String clientTerminalNo,
			String channelId) {
		super(cxt,listener);
		String req = buildRequest(cxt, appSign, clientOrderNo, orderNo, terminalNo,
				mobileDeviceNo, amount, payAmount, unusedPayParam, appcde, cardNo,
				trackData, location, passwd, payeePhoneNo, payerPhoneNo, merchantNo,
				merchantToken, merchantName, payeeName, payeeCardNo, payeeBankName,
				driverType, unusedDriverParam, deviceInfo, unusedPayerParam,
				payerName, clientTerminalNo, channelId);
		// The logged copy drops the card password, track data and merchant credential and masks the
		// card number. The payload added below keeps them all.
		PayPluginHelper.logDebug("还款请求：" + maskForLog(req));
		addParam("req", req);
	}


	@Override
	public Response createTask() {
		// Each call creates a new RepayTask for this request and overwrites task.
		task = new RepayTask(this);
		return task;
	}
	/**
	 * 构建还款请求参数
	 */
	public String buildRequest(Context cxt, String appSign,
			String clientOrderNo, String orderNo, String terminalNo,
			String mobileDeviceNo, String amount, String payAmount,
			String unusedPayParam, String appcde, String cardNo,
			String trackData, String location, String passwd,
			String payeePhoneNo, String payerPhoneNo, String merchantNo,
			String merchantToken, String merchantName, String payeeName,
			String payeeCardNo, String payeeBankName, String driverType,
			String unusedDriverParam, String deviceInfo, String unusedPayerParam,
			String payerName, String clientTerminalNo, String channelId) {
		// Parameters named unused... are never written. clientOrderNo goes to the client order number
		// and orderNo to the order number, so swapping them changes which field the server sees.
		JSONObject json = new JSONObject();
		// put drops any key whose value is null, so the server sees a null argument as an absent
		// key.
		try {
			json.put("schema", "中间件");
			json.put("type", "还款");
			json.put("@appsign", appSign);
			json.put("@订单号", orderNo);
			json.put("@设备编号", terminalNo);
			json.put("@移动设备编号", mobileDeviceNo);
			json.put("@客户端订单号", clientOrderNo);
			json.put("@还款金额", amount);
			json.put("@支付金额", payAmount);
			// appcde is sent under the extra-info key @附加信息.
			json.put("@附加信息", appcde);
			json.put("@卡号", cardNo);
			json.put("@磁道信息", trackData);
			json.put("@位置信息", location);
			json.put("@卡密码", passwd);
			json.put("@收款人手机号", payeePhoneNo);
			json.put("@付款人手机号", payerPhoneNo);
			json.put("@收款人名称", payeeName);
			json.put("@收款人卡号", payeeCardNo);
			json.put("@收款卡名称", payeeBankName);
			json.put("@商户编号", merchantNo);
			json.put("@商户访问凭证", merchantToken);
			json.put("@驱动类型", driverType);
			json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
			json.put("@手机系统", "android");
			json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
			json.put("@商户名称", merchantName);
			json.put("@密码签名", "");
			json.put("@设备信息", deviceInfo);
			json.put("@付款人名称", payerName);
			json.put("@客户端终端编号", clientTerminalNo);
			json.put("@客户端渠道", channelId);
			json.put("@内核版本号", DebugLog.getKernelVersion(cxt));
			json.put("@应用版本号", "");
			json.put("@构建版本号", "");
			// @是否可以拍照 is fixed at 1 here and does not appear in the balance payload. @输入方式 carries
			// the same 021 that BalanceRequest sends.
			json.put("@是否可以拍照", "1");
			json.put("@ip", "");
			json.put("@输入方式", "021");
			
			// 输出字段
			json.put("@还款金额_输出", "?");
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
			json.put("@付款人名称_输出", "?");
			json.put("@付款人手机号_输出", "?");
			// RepayParser checks for the presence of 结果 to choose the Chinese-key format.
			json.put("@结果", "?");
			json.put("@结果描述", "?");
			json.put("@接口名称", "?");
			
		} catch (JSONException e) {
			// The exception is only printed, and the partly filled object is still returned and
			// sent.
			e.printStackTrace();
		}
		return json.toString();
	}

	// 日志中去掉卡密码、磁道信息和商户访问凭证，卡号脱敏
	private static String maskForLog(String req) {
		try {
			JSONObject json = new JSONObject(req);
			// If req cannot be parsed, the log line gets an empty string after its label.
			json.remove("@卡密码");
			json.remove("@磁道信息");
			json.remove("@商户访问凭证");
			json.put("@卡号", PayPluginHelper.maskCardNumber(json.optString("@卡号"), 6, 4));
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
