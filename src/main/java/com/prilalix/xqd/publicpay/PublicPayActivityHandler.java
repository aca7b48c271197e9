/*
 * Shows a PublicPayActivity's pending message as a dialog: message 22 opens an OK/Cancel confirm
 * dialog whose buttons call back into the activity, and 23 opens a plain message box. The
 * activity's message field must be set before either message is sent.
 */
package com.prilalix.xqd.publicpay;

import android.os.Handler;
import android.os.Message;

import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;

class PublicPayActivityHandler extends Handler {
	final PublicPayActivity activity;

	PublicPayActivityHandler(PublicPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 22:
			DebugLog.showConfirmDialog(activity, "提示", activity.message,
					activity.getResources().getString(R.string.xqd_ok),
					activity.getResources().getString(R.string.xqd_cancel),
					activity);
			break;
		case 23:
			DialogUtil.showMessage(activity, activity.message, null);
			break;

		default:
			break;
		}
	}
}
