/*
 * Receives the reply to a status query and stores its JSON in payStatusJson. It then posts message
 * 2 so that handleStatusResponse runs on the main thread. A failure posts -1, which shows the
 * unknown-status screen.
 */
package com.prilalix.xqd.weixinpay.activity;

import com.prilalix.net.ResponseCallback;
import com.prilalix.net.Response;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

class StatusResponseCallback implements ResponseCallback {
	final WeiXinPayResultActivity activity;

	StatusResponseCallback(WeiXinPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Response response) {
		// 取得响应对象
		DebugLog.log("onResponse");
		PublicPayResponse pResponse = (PublicPayResponse) response;
		activity.payStatusJson = pResponse.getJson();
		DebugLog.log("payStatusResJson:" + activity.payStatusJson);
		activity.resultHandler.sendEmptyMessage(2);
	}

	@Override
	public void onFailure(Response response) {
		activity.resultHandler.sendEmptyMessage(-1);
	}
}
