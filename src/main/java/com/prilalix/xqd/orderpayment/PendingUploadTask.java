/*
 * Task that loads the stored pending orders and wires the shared NetworkMonitor to the activity's
 * uploadHandler.
 */
package com.prilalix.xqd.orderpayment;

import com.prilalix.xqd.util.NetworkMonitor;

/**
 * Runs on the upload thread. It loads every pending record and registers the network receiver, which
 * starts the upload whenever a connection is there.
 */
class PendingUploadTask implements Runnable
{
    final OrderPaymentActivity activity;

    PendingUploadTask(OrderPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // 上传数据和图片
        activity.pendingOrders = activity.pendingStore.queryAll();
        // The monitor is a singleton, so this replaces any context and handler that an earlier
        // screen set.
        activity.networkMonitor = NetworkMonitor.getInstance();
        activity.networkMonitor.setContext(activity);
        // The handler must be set before registering: the sticky broadcast arrives at once, and
        // the receiver drops it while the handler is null.
        activity.networkMonitor.setHandler(activity.uploadHandler);
        // 注册监听器
        // Also while offline, so the upload starts once a connection comes back.
        activity.networkMonitor.registerReceiver();
    }
}
