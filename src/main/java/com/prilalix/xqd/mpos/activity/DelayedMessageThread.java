/*
 * Waits three seconds off the UI thread, then sends message 3 to the activity's mainHandler. An
 * interrupt during the sleep skips the message.
 */
package com.prilalix.xqd.mpos.activity;

class DelayedMessageThread extends Thread {
		final MposConnectActivity activity;

		DelayedMessageThread(MposConnectActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(3000l);
				activity.mainHandler.sendEmptyMessage(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
