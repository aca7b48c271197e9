/*
 * Adapts MposUpdateConnectActivity.finish() to the ActionListener interface, so firing onAction
 * closes that screen.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.ActionListener;

/**
 * 完成回调处理器
 *
 */
class FinishCallback implements ActionListener {

    final MposUpdateConnectActivity activity;

    FinishCallback(MposUpdateConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.finish();
    }
}
