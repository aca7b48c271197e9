/*
 * Thread that connects the update screen's Bluetooth manager to one device address.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Looper;

/**
 * 在子线程中按设备ID连接设备
 *
 */
class UpdateConnectThread extends Thread {

    final MposUpdateConnectActivity activity;
    final String mac;

    UpdateConnectThread(MposUpdateConnectActivity activity, String mac) {
        this.activity = activity;
        this.mac = mac;
    }

    @Override
    public void run() {
        // Prepared first so code run by connect can create Handlers on this thread.
        Looper.prepare();
        activity.bluetoothManager.connect(mac);
    }
}
