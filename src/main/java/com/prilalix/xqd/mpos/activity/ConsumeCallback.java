/*
 * Handles the reply to a card-consume request for TransactionService. A status-0 reply goes to
 * parseConsumeResult, while a nonzero status or a request error shows the same network-failure
 * message through notifyMessage.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

/**
 * 刷卡消费回调处理器，解析用户得到的返回数据
 */
class ConsumeCallback implements ResponseCallback {

	final TransactionService service;

	ConsumeCallback(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Response result) {
		DebugLog.log("onResponse");
		if (result.getStatus() == 0) {
			JSONObject consumeResJson = ((PublicPayResponse) result).getJson();
			DebugLog.log("consumeResJson" + consumeResJson.toString());
			// When the static currentTrackType is 2, the raw reply text is also saved through
			// DebugLog.putString, keyed by payeeNo, before it is parsed.
			if (TransactionService.currentTrackType == 2) {
				DebugLog.putString(service, service.payeeNo, consumeResJson.toString());
			}
			service.parseConsumeResult(consumeResJson);
		} else {
			service.notifyMessage("　网络不给力　");
		}
	}

	@Override
	public void onRequestError(Response result) {
		DebugLog.log("onRequestError");
		service.notifyMessage("　网络不给力　");
	}
}
