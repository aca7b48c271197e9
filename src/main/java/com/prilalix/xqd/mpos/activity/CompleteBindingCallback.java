/*
 * Callback for a request's outcome that reads the JSON body on success and otherwise only writes
 * to the debug log.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

/**
 * Only logs results. Code 0 assumes a PublicPayResponse, and errors are logged and dropped.
 */
class CompleteBindingCallback implements ResponseCallback {
	final TransactionService service;

	CompleteBindingCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response response) {
		DebugLog.log("onResponse");
		// The Response type comes from the request's createResponse; OrderRequest's creates a
		// PublicPayResponse, which is what this cast needs.
		if (response.getResultCode() == 0) {
			JSONObject bindingResJson = ((PublicPayResponse) response).getResponseJson();
			DebugLog.log("bindingResJson" + bindingResJson.toString());
		}
	}

	/**
	 * A failed request gets no retry and no user message here.
	 */
	@Override
	public void onRequestError(Response response) {
		DebugLog.log("onRequestError");

	}

}
