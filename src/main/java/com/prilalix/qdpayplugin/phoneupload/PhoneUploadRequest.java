/*
 * Sends the phone number that should receive the voucher for a client order. The constructor
 * builds a JSON body and adds it as 'req'. createResponse returns a PhoneUploadTask with a
 * PhoneUploadParser attached.
 */
package com.prilalix.qdpayplugin.phoneupload;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneUploadRequest extends BaseRequest {

	PhoneUploadTask task;

	public PhoneUploadRequest(Context context, ResultListener resultListener, String appSign, String clientOrderNo,
			String receivePhone, String merchantNo) {
		super(context, resultListener);

		String req = buildRequest(appSign, clientOrderNo, receivePhone, merchantNo);
		// Unlike the card repayment request, the full JSON body is written to the debug log.
		PayPluginHelper.logDebug("上传手机号请求：" + req);
		this.addParam("req", req);
	}

	@Override
	public Response createResponse() {
		task = new PhoneUploadTask(this);
		task.setParser(new PhoneUploadParser());
		return task;
	}

	/**
	 * On a JSONException the stack trace is printed and the partly filled JSON is still returned.
	 */
	public String buildRequest(String appSign, String clientOrderNo, String receivePhone, String merchantNo) {
		JSONObject json = new JSONObject();
		try {
			json.put("schema", "中间件");
			json.put("type", "消费_上传手机号");
			json.put("@appsign", appSign);
			json.put("@客户端订单号", clientOrderNo);
			json.put("@接收凭证手机号", receivePhone);
			json.put("@商户编号", merchantNo);
			// 返回值
			json.put("@结果", "?");
			json.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
