/*
 * Runs activity.runUpdates() on a new thread, so the update work stays off the thread that starts
 * it.
 */
package com.prilalix.xqd.mpos.activity;

/**
 * 执行升级的线程
 * 在子线程中开始更新
 *
 */
class UpdateActionThread extends Thread {

    final MposUpdateConnectActivity activity;

    UpdateActionThread(MposUpdateConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runUpdates();
    }
}
