package com.prilalix.xqd.orderpayment;

import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.util.NetworkMonitor;

/**
 * Runs on the upload thread. It loads every pending record and registers the network receiver only
 * if a connection exists right now.
 */
class SubmitPaymentTask implements Runnable
{
    final OrderPaymentActivity activity;

    SubmitPaymentTask(OrderPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // 上传数据和图片
        activity.pendingOrders = activity.pendingStore.queryAll();
        activity.posManager = NetworkMonitor.getInstance();
        activity.posManager.setContext(activity);
        activity.posManager.setHandler(activity.uploadHandler);
        // 注册监听器
        if (PayPluginHelper.isNetworkConnected(activity))
        {
            activity.posManager.registerReceiver();
        }
    }
}
