/*
 * Sends the payment status query at once on its own thread; the manual refresh button starts it.
 */
package com.prilalix.xqd.weixinpay.activity;

class QueryStatusThread extends Thread {
	final WeiXinPayResultActivity activity;

	QueryStatusThread(WeiXinPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.queryConsumeStatus();
	}
}
