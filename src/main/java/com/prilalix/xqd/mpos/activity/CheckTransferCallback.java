/*
 * Handles a query reply the same way CheckConsumeCallback does: a status-0 reply has its JSON
 * passed to TransactionService.parseCheckResult, and a nonzero status or a request error calls
 * notifyNetworkBusy.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

class CheckTransferCallback implements ResponseCallback {

	final TransactionService service;

	CheckTransferCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response result) {
		// Both branches end in a TransactionService call, so every reply leads to exactly one
		// follow-up on the service.
		if (result.getStatus() == 0) {
			JSONObject requestCheckTransferOrCreditcardResJson = ((PublicPayResponse) result)
					.getJson();
			DebugLog.log("requestCheckTransferOrCreditcard"
					+ requestCheckTransferOrCreditcardResJson.toString());
			service.parseCheckResult(requestCheckTransferOrCreditcardResJson);
		} else {
			service.notifyNetworkBusy();
		}
	}

	@Override
	public void onRequestError(Response result) {
		DebugLog.log("onRequestError");
		service.notifyNetworkBusy();
	}
}
