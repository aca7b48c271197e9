/*
 * Runs on the looper it was given, so a worker thread can send message 1 and the dialog appears on
 * that looper's thread. Other message codes are ignored.
 */
package com.prilalix.sign;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;

/**
 * Message 1: confirm was pressed with nothing signed, so the signer is asked to sign first.
 */
class SignHandler extends Handler {
    final FrameworkSignActivity activity;

    SignHandler(FrameworkSignActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The dialog has one OK button with no action; taking it only closes the dialog.
            DialogUtil.showDialog(activity, activity.getString(R.string.qdsignview_msg1), null);
        }
    }
}
