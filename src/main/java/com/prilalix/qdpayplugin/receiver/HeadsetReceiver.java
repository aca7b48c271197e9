/*
 * Forwards headset plug events to one settable callback, and swallows every other action when it
 * arrives as an ordered broadcast.
 */
package com.prilalix.qdpayplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔广播接收者. Registered at top priority for HEADSET_PLUG and MEDIA_BUTTON: a plug event
 * goes to the callback with its "state"; a media-button event (the reader's signal on the
 * microphone line looks like one) is kept from other apps.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    private HeadsetCallback callback;

    public void setCallback(HeadsetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            if (callback != null) {
                callback.onHeadsetPlug(intent.getIntExtra("state", -1));
            }
        } else if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
