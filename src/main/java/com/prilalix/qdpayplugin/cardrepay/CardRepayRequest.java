/*
 * Builds the request for a card-swipe online repayment transfer. The constructor serialises the
 * arguments into one JSON string and registers it as the 'req' parameter. createResponse supplies
 * a CardRepayTask, whose createParser yields a CardRepayParser for the reply. The JSON mixes
 * caller values, device details read at build time and fixed protocol fields.
 */
package com.prilalix.qdpayplugin.cardrepay;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRepayRequest extends BaseRequest {

	/**
	 * Holds the most recent response; each createResponse call replaces it.
	 */
	private CardRepayTask task;

	public CardRepayRequest(Context context, ResultListener resultListener, String appSign, String clientOrderNo,
			String orderNo, String deviceNo, String mobileDeviceNo, String txAmount, String payAmount,
			String reservedInfo, String extraInfo, String cardNo, String track, String location, String receiverPhone,
			String payerPhone, String merchantNo, String merchantSign, String merchantName, String receiverName,
			String receiverCardNo, String receiverCardName, String driverType, String track2,
			String deviceInformation, String arrivalSpeedFlag, String payerName, String orderType,
			String reservedData, String answerData, String channelNo, String channelName) {
		super(context, resultListener);
		String req = buildRequest(context, appSign, clientOrderNo, orderNo, deviceNo, mobileDeviceNo, txAmount,
				payAmount, reservedInfo, extraInfo, cardNo, track, location, receiverPhone, payerPhone, merchantNo,
				merchantSign, merchantName, receiverName, receiverCardNo, receiverCardName, driverType, track2,
				deviceInformation, arrivalSpeedFlag, payerName, orderType, reservedData, answerData, channelNo,
				channelName);
		// Only a fixed label is logged here; the JSON holding card number and track data is not
		// written to the debug log.
		PayPluginHelper.logDebug("用卡还款转账 联网交易验证");
		this.addParam("req", req);
	}

	@Override
	public Response createResponse() {
		task = new CardRepayTask(this);
		return task;
	}

	/**
	 * Returns the body as a JSON string. On a JSONException the trace is printed, and the keys put
	 * before the failure are still returned.
	 */
	public String buildRequest(Context context, String appSign, String clientOrderNo, String orderNo, String deviceNo,
			String mobileDeviceNo, String txAmount, String payAmount, String reservedInfo, String extraInfo, String cardNo,
			String track, String location, String receiverPhone, String payerPhone, String merchantNo,
			String merchantSign, String merchantName, String receiverName, String receiverCardNo,
			String receiverCardName, String driverType, String track2, String deviceInformation,
			String arrivalSpeedFlag, String payerName, String orderType, String reservedData, String answerData,
			String channelNo, String channelName) {
		JSONObject json = new JSONObject();
		try {
			// 'schema' and 'type' are fixed for this operation, and 'schema' has the same value
			// the phone and signature uploads send. Each input goes under an '@'-prefixed key.
			json.put("schema", "中间件");
			json.put("type", "刷卡联网_转账还款");
			json.put("@appsign", appSign);
			json.put("@订单号", orderNo);
			json.put("@设备编号", deviceNo);
			json.put("@移动设备编号", mobileDeviceNo);
			json.put("@客户端订单号", clientOrderNo);
			json.put("@交易金额", txAmount);
			json.put("@支付金额", payAmount);
			json.put("@附加信息", extraInfo);
			json.put("@卡号", cardNo);
			json.put("@磁道信息", track);
			json.put("@位置信息", location);
			json.put("@收款人手机号", receiverPhone);
			json.put("@付款人手机号", payerPhone);
			json.put("@收款人名称", receiverName);
			json.put("@收款人卡号", receiverCardNo);
			json.put("@收款卡名称", receiverCardName);
			json.put("@商户编号", merchantNo);
			json.put("@商户签名", merchantSign);
			json.put("@驱动类型", driverType);
			// getPhoneModelAndVersion is read twice: index 0 here for the model, index 1 below for
			// the system version.
			json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
			json.put("@手机系统", "android");
			json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
			json.put("@设备信息", deviceInformation);
			json.put("@内核版本号", DebugLog.getKernelVersion(context)); // 动态获取
			json.put("@应用版本号", "");
			json.put("@构建版本号", "");

			json.put("@商户名称", merchantName);
			json.put("@到账速度标识", arrivalSpeedFlag);
			json.put("@付款人名称", payerName);
			json.put("@订单类型", orderType);
			json.put("@answer_data", answerData);
			json.put("@客户端渠道编号", channelNo);
			json.put("@客户端渠道", channelName);
			// Fixed values sent on every call regardless of arguments: '1' for the photo flag, an
			// empty ip and '021' as input mode.
			json.put("@是否可以拍照", "1");
			json.put("@ip", "");
			json.put("@输入方式", "021");

			// 后台返回
			json.put("@结果", "?");
			json.put("@结果描述", "?");
			json.put("@接口名称", "?");
			json.put("@answer_data_输出", "?");
			json.put("@problem_list", "@@1");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
