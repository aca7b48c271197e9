/*
 * Waits five seconds on its own thread and then has the result activity send its payment status
 * query; an interrupt skips the query.
 */
package com.prilalix.xqd.weixinpay.activity;

class DelayedQueryThread extends Thread {
	final WeiXinPayResultActivity activity;

	DelayedQueryThread(WeiXinPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
			activity.queryConsumeStatus();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
