/*
 * Handles the check-query reply. Result code 0 passes the response JSON to the service's
 * parseCheckResult. Any other code, and any request error, goes to notifyNetworkBusy.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

class CheckQueryCallback implements ResponseCallback {
	final TransactionService service;

	CheckQueryCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response response) {
		DebugLog.log("onResponse");
		if (response.getResultCode() == 0) {
			// The cast assumes a PublicPayResponse; any other Response subclass throws
			// ClassCastException here.
			JSONObject checkQueryResJson = ((PublicPayResponse) response)
					.getResponseJson();
			DebugLog.log("checkQueryResJson" + checkQueryResJson.toString());
			service.parseCheckResult(checkQueryResJson);
		} else {
			service.notifyNetworkBusy();
		}
	}

	@Override
	public void onRequestError(Response response) {
		DebugLog.log("onRequestError");
		service.notifyNetworkBusy();
	}
}
