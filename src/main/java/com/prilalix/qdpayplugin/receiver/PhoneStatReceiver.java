/*
 * Keeps one static flag updated from phone-state broadcasts for other classes to read.
 */
package com.prilalix.qdpayplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 来电状态广播接收者 (manifest PHONE_STATE receiver). inCall is true while a call rings or is
 * active; the reader-error alert is skipped then.
 */
public class PhoneStatReceiver extends BroadcastReceiver {

    public static boolean inCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // Ringing and off-hook both set it, and so does a broadcast with no state extra, since
            // null never equals the idle value.
            inCall = !TelephonyManager.EXTRA_STATE_IDLE.equals(
                    intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    }
}
