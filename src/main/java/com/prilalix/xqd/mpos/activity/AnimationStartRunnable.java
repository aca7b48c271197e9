/*
 * Starts the held activity's connectAnimation when run, so the start can be queued as a Runnable.
 */
package com.prilalix.xqd.mpos.activity;

class AnimationStartRunnable implements Runnable {
	final MposConnectActivity activity;

	AnimationStartRunnable(MposConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.connectAnimation.start();
	}
}
