package com.prilalix.xqd.mpos.activity;

/**
 * 启动更新动画
 */
class UpdateStartRunnable implements Runnable {
	
	final MposUpdateConnectActivity activity;
	
	UpdateStartRunnable(MposUpdateConnectActivity mposUpdateConnectActivity) {
		this.activity = mposUpdateConnectActivity;
	}

	@Override
	public void run() {
		activity.animation.start();
	}
}
