/*
 * Sends the activity's pay request away from the main thread; onCreate starts it.
 */
package com.prilalix.xqd.weixinpay.activity;

class PayRequestThread extends Thread {
	final WeiXinPayResultActivity activity;

	PayRequestThread(WeiXinPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.requestPay();
	}
}
