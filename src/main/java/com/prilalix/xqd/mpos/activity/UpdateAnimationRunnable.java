/*
 * Runnable that starts the update screen's animation, for posting to the UI thread.
 */
package com.prilalix.xqd.mpos.activity;

/**
 * 启动更新动画
 */
class UpdateAnimationRunnable implements Runnable {
	
	final MposUpdateConnectActivity activity;
	
	UpdateAnimationRunnable(MposUpdateConnectActivity mposUpdateConnectActivity) {
		this.activity = mposUpdateConnectActivity;
	}

	@Override
	public void run() {
		activity.animation.start();
	}
}
