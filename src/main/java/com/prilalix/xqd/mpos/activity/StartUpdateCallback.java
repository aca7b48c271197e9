/*
 * Help-button callback that stops the transaction service before the update screen opens.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.HelpActionListener;

/**
 * 对话框回调：停止交易服务并开始更新
 */
class StartUpdateCallback implements HelpActionListener {

    final MposConnectActivity activity;

    StartUpdateCallback(MposConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        // Stopped first, so the service is no longer running when the update activity starts.
        activity.stopTransactionService();
        activity.startUpdateActivity();
    }
}
