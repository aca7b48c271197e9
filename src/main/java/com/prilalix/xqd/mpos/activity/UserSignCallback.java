/*
 * Receives the reply to a user-sign request and only logs it. The JSON of a status-0 reply goes to
 * DebugLog, other statuses log nothing more, and a request error logs a marker. Nothing is passed
 * back to TransactionService.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

class UserSignCallback implements ResponseCallback {

	final TransactionService service;

	UserSignCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response result) {
		DebugLog.log("onResponse");
		if (result.getStatus() == 0) {
			JSONObject userSignResJson = ((PublicPayResponse) result).getJson();
			DebugLog.log("usersignResJson"+userSignResJson.toString());
		}
	}

	@Override
	public void onRequestError(Response result) {
		DebugLog.log("onRequestError");
	}
}
