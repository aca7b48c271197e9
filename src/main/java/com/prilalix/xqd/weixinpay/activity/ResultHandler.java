/*
 * Runs on the main looper, so every result arrives on the UI thread. Codes 1 and 2 handle the pay
 * and status replies, and 3 shows the final result. -1 shows the unknown result after a request
 * fails, and -2 shows failure when the device is offline.
 */
package com.prilalix.xqd.weixinpay.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class ResultHandler extends Handler {
	final WeiXinPayResultActivity activity;

	ResultHandler(WeiXinPayResultActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.handlePayResponse();
			break;
		case 2:
			activity.handleStatusResponse();
			break;
		case 3:
			activity.showFinalStatus();
			break;
		case -1:
			Toast.makeText(activity, "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
			activity.showUnknownStatus("-1");
			break;
		case -2:
			activity.failMessage="网络连接不可用，请稍后重试";
			activity.animating = false;
			activity.showFailure();
			break;
		}
	}
}
