/*
 * Receives the query reply and hands its JSON to the service's parseQueryResult. A nonzero result
 * code and a request error both show the same network-error text through notifyError.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

class QueryCallback implements ResponseCallback {
	final TransactionService service;

	QueryCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response response) {
		DebugLog.log("onResponse");
		if (response.getResultCode() == 0) {
			// The cast assumes a PublicPayResponse; any other Response subclass throws
			// ClassCastException.
			JSONObject queryResJson = ((PublicPayResponse) response).getResponseJson();
			DebugLog.log("queryResJson" + queryResJson.toString());
			service.parseQueryResult(queryResJson);
		} else {
			service.notifyError("　网络不给力　");
		}
	}

	@Override
	public void onRequestError(Response response) {
		DebugLog.log("onRequestError");
		service.notifyError("　网络不给力　");
	}
}
