package com.prilalix.qdpayplugin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.prilalix.util.ActionListener;

/**
 * A DialogUtil-style dialog with an extra view under the message.
 */
public class AlertHelper {

	/**
	 * A null button text leaves that button out; onOk runs when the ok button is taken, and the
	 * cancel button only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String message, String ok,
			String cancel, final ActionListener onOk, boolean cancelable, View extra) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setView(extra).setCancelable(cancelable);
		if (ok != null) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onOk != null) {
						onOk.onAction();
					}
				}
			});
		}
		if (cancel != null) {
			builder.setNegativeButton(cancel, null);
		}
		builder.show();
	}
}
