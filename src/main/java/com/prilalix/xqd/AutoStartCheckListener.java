/*
 * Saves the dialog checkbox's state as the "autostart" boolean, which HeadsetPlugReceiver reads to
 * skip plug handling and the dialog.
 */
package com.prilalix.xqd;

import android.widget.CompoundButton;

import com.prilalix.util.DebugLog;

class AutoStartCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DialogActivity activity;

    AutoStartCheckListener(DialogActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DebugLog.putBoolean(activity, "autostart", isChecked);
    }
}
