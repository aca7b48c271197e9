package com.prilalix.xqd;

import android.widget.CompoundButton;

import com.prilalix.util.DebugLog;

class AutoStartCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DialogActivity activity;

    AutoStartCheckListener(DialogActivity dialogactivity) {
        this.activity = dialogactivity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // The checkbox state is saved on every change, so Cancel needs no extra saving step.
        DebugLog.putBoolean(activity, "autostart", flag);
    }
}
