/*
 * Receives the reply to a phone request and only logs it. The JSON of a status-0 reply is written
 * to DebugLog, other statuses log nothing more, and a request error logs a marker. Nothing is
 * passed back to TransactionService.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

/**
 * 手机请求回调处理器
 */
class PhoneCallback implements ResponseCallback {

	final TransactionService service;

	PhoneCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response result) {
		DebugLog.log("onResponse");
		if (result.getStatus() == 0) {
			JSONObject phoneResJson = ((PublicPayResponse) result).getJson();
			DebugLog.log("phoneResJson"+phoneResJson.toString());
		}
	}

	@Override
	public void onRequestError(Response result) {
		DebugLog.log("onRequestError");
	}
}
