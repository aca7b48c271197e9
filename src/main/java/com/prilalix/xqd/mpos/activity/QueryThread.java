package com.prilalix.xqd.mpos.activity;

/**
 * 在子线程中开始更新
 *
 */
class QueryThread extends Thread {

    final MposUpdateConnectActivity activity;

    QueryThread(MposUpdateConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runUpdates();
    }
}
