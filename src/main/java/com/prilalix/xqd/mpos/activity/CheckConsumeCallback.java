/*
 * Receives the reply to a card-consume query and routes it back to the owning TransactionService.
 * A status of 0 hands the reply JSON to parseCheckResult, while any other status or a request
 * error ends in notifyNetworkBusy.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

/**
 * 刷卡消费查询数据回调更新
 */
class CheckConsumeCallback implements ResponseCallback {

	final TransactionService service;

	CheckConsumeCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response result) {
		DebugLog.log("onResponse");
		// Only status 0 carries a body to read, and the cast requires the response to be a
		// PublicPayResponse.
		if (result.getStatus() == 0) {
			JSONObject checkConsumeResJson = ((PublicPayResponse) result)
					.getJson();
			DebugLog.log("checkConsumeResJson" + checkConsumeResJson.toString());
			service.parseCheckResult(checkConsumeResJson);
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
