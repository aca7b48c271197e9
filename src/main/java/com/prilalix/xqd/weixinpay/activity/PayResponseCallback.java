/*
 * Receives the reply to the pay request and stores its JSON in payResponseJson. It then posts
 * message 1 so that handlePayResponse runs on the main thread. A failure posts -1, which shows the
 * unknown-status screen.
 */
package com.prilalix.xqd.weixinpay.activity;

import com.prilalix.net.ResponseCallback;
import com.prilalix.net.Response;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

class PayResponseCallback implements ResponseCallback {
	final WeiXinPayResultActivity activity;

	PayResponseCallback(WeiXinPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Response response) {
		// 取得响应对象
		DebugLog.log("onResponse");
		// The field must be set before the message is posted, because the handler reads it.
		PublicPayResponse pResponse = (PublicPayResponse) response;
		activity.payResponseJson = pResponse.getJson();
		DebugLog.log("payResJson:" + activity.payResponseJson);
		activity.resultHandler.sendEmptyMessage(1);
	}

	@Override
	public void onFailure(Response response) {
		activity.resultHandler.sendEmptyMessage(-1);
	}
}
