/*
 * Spinner progress dialog that a tap outside does not close.
 */
package com.prilalix.xqd.publicpay.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中提示框: a modal spinner with a message, shown while a request is out.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Only outside taps are blocked; cancelable is left at its default.
		setCanceledOnTouchOutside(false);
	}
}
