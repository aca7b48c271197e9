package com.prilalix.xqd.mpos.activity;

import android.os.Looper;

/**
 * 在子线程中按设备ID连接设备
 *
 */
class UpdateThread extends Thread {

    final MposUpdateConnectActivity activity;
    final String qpID;

    UpdateThread(MposUpdateConnectActivity activity, String qpID) {
        this.activity = activity;
        this.qpID = qpID;
    }

    @Override
    public void run() {
        Looper.prepare();
        activity.bluetoothManager.connect(qpID);
    }
}
