/*
 * Drives the MposUpdateConnectActivity update screen from message codes on the given Looper. Code
 * 3 starts the Bluetooth connection, 2 and -1 show the connecting and failed states, 1 reports the
 * pre-update check, and 1000 reports the finished update. Codes 1 and 1000 both judge the outcome
 * by whether pikResult, aidResult and g2Result add up to 0.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;

/**
 * 升级进度回调处理器
 *
 */
class UpdateHandler extends Handler {

    final MposUpdateConnectActivity activity;

    UpdateHandler(MposUpdateConnectActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 检测结果
                if (activity.pikResult + activity.aidResult + activity.g2Result == 0) {
                    activity.showUpdateSuccess();
                } else {
                    activity.showUpdateReady();
                }
                break;
            case 3:
                // 连接mPOS
                activity.initBluetooth();
                break;
            case 2:
                // 连接中
                activity.showConnecting();
                break;
            case -1:
                // 蓝牙连接失败
                activity.closeBluetooth();
                activity.showConnectState();
                break;
            case 1000:
                // 更新结果
                DialogUtil.dismissProgress();
                if (activity.pikResult
                        + activity.aidResult
                        + activity.g2Result == 0) {
                    // On success an empty string is stored under the mpos_update string plus
                    // currentSn. reportResult then runs on a new thread so it does not block this
                    // Looper, and the device is sent a text through startTransaction(1, 4, ...).
                    DebugLog.putString(
                            activity,
                            activity.getResources().getString(
                                    R.string.mpos_update)
                                    + activity.currentSn, "");
                    new Thread(activity::reportResult).start();
                    activity.bluetoothManager.startTransaction(1, 4, null, null, "    更新成功       请重启设备");
                    activity.showUpdateSuccess();
                } else {
                    // On failure the failure view and a retry dialog are shown, and the device
                    // gets its own failure text through the same startTransaction call.
                    activity.showUpdateFailure();
                    activity.showRetryDialog();
                    activity.bluetoothManager.startTransaction(1, 4, null, null, "    更新失败       ");
                }
                break;
        }
    }
}
