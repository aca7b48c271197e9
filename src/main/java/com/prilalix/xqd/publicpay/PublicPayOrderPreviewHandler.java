/*
 * Shows the order preview's errorMessage as a dialog: message 70 opens an OK/Cancel dialog
 * reporting to the activity as its CancelableCallback, so OK resubmits the order, and 71 opens a
 * plain message box. errorMessage must be set before sending.
 */
package com.prilalix.xqd.publicpay;

import android.os.Handler;
import android.os.Message;

import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;

class PublicPayOrderPreviewHandler extends Handler {
	final PublicPayOrderPreviewActivity activity;

	PublicPayOrderPreviewHandler(PublicPayOrderPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 70:
			DebugLog.showConfirmDialog(activity, "提示", activity.errorMessage,
					activity.getResources().getString(R.string.xqd_ok),
					activity.getResources().getString(R.string.xqd_cancel),
					activity);
			break;
		case 71:
			DialogUtil.showMessage(activity, activity.errorMessage, null);
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
}
