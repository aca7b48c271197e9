/*
 * Drives the round progress ring on a background thread. It spins slowly while the payment is
 * pending, and once payFinished is set it fills quickly to full and posts 3 so the final result is
 * shown.
 */
package com.prilalix.xqd.weixinpay.activity;

class ProgressAnimationTask implements Runnable {
	final WeiXinPayResultActivity activity;

	ProgressAnimationTask(WeiXinPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressBar.setMax(720);
		activity.maxProgress = activity.progressBar.getMax();
		while (activity.animating) {
			if (activity.payFinished) {
				// Finishing: five steps every 2 ms, so from 300 it takes 84 steps to reach 720.
				activity.progress += 5;
				activity.progressBar.setProgress(activity.progress);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (activity.progress >= activity.maxProgress) {
					activity.animating = false;
					// 重置
					activity.payFinished = false;
					activity.progress = 0;
				}
			} else {
				// Pending: one step every 42 ms, so a 720-step lap takes about 30 s and then wraps
				// to 0.
				activity.progress += 1;
				activity.progressBar.setProgress(activity.progress);
				try {
					Thread.sleep(42);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (activity.progress >= activity.maxProgress) {
					activity.progress = 0;
				}
			}
		}
		// 结束动画，显示结果
		activity.resultHandler.sendEmptyMessage(3);
	}
}
