/*
 * Builds a dialog through DialogUtil.builder and puts the caller's view into it with setView. It
 * sets whether back or an outside tap may close the dialog, and shows it at once.
 */
package com.prilalix.qdpayplugin.util;

import android.content.Context;
import android.view.View;

import com.prilalix.util.ActionListener;
import com.prilalix.util.DialogUtil;

/**
 * A DialogUtil-style dialog with an extra view under the message.
 */
public class AlertHelper {

	/**
	 * A null button text leaves that button out; onOk runs when the ok button is taken, and the
	 * cancel button only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String message, String ok,
			String cancel, ActionListener onOk, boolean cancelable, View extra) {
		DialogUtil.builder(context, title, message, ok, cancel, onOk, null).setView(extra)
				.setCancelable(cancelable).show();
	}
}
