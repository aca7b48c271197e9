/*
 * Retries the update: it disconnects Bluetooth, blocks the calling thread for 500 ms, then calls
 * startUpdateWithDialog.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.HelpActionListener;

/**
 * 重试回调处理器
 *
 */
class UpdateRetryCallback implements HelpActionListener {

    final MposUpdateConnectActivity activity;

    UpdateRetryCallback(MposUpdateConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.bluetoothManager.disconnect();
        // An interrupt only cuts the pause short; the retry still runs.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 重新执行
        activity.startUpdateWithDialog();
    }
}
