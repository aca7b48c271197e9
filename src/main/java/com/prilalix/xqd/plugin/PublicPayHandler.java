/*
 * Shows a retry dialog when it receives message -9, which FetchBillThread sends after a bill query
 * gets no reply. Confirming or cancelling is handled by RetryListener, which holds this handler.
 * Other message codes are ignored.
 */
package com.prilalix.xqd.plugin;

import android.os.Handler;
import android.os.Message;

import com.prilalix.util.DebugLog;

class PublicPayHandler extends Handler {

	final PublicPayPlugin plugin;

	PublicPayHandler(PublicPayPlugin publicPayPlugin) {
		plugin = publicPayPlugin;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case -9:
			// The placeholder "error" from FetchBillThread is replaced by the network-error text;
			// any other message is shown as it is.
			if ("error".equals(plugin.errorMessage)) {
				plugin.errorMessage = "网络错误";
			}
			DebugLog.showDialog(plugin.cordova.getActivity(), "提示", plugin.errorMessage + "，是否重试?",
					"重试", "取消", new RetryListener(this));
			break;
		default:
			break;
		}
	}
}
