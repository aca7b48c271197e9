/*
 * On message 1, uploads the activity's pending picture records in list order through
 * processPendingOrder. The loop stops at the first record that returns false, so later records
 * wait for the next message.
 */
package com.prilalix.xqd.orderpayment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.xqd.picstore.PicRecord;

/**
 * Runs on the upload looper. networkMonitor receives this handler in PendingUploadTask. Only what 1
 * does work; 0 and 2 are ignored.
 */
class UploadHandler extends Handler
{
    final OrderPaymentActivity activity;

    UploadHandler(OrderPaymentActivity activity, Looper looper)
    {
        super(looper);
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
        }
        else if (msg.what == 1)
        {
            // 逐个上传待上传的记录，失败时停止
            if (activity.pendingOrders != null)
            {
                // When pendingOrders has not been set, the message does nothing.
                for (Object o : activity.pendingOrders)
                {
                    PicRecord order = (PicRecord) o;

                    if (!activity.processPendingOrder(order))
                    {
                        break;
                    }
                }

            }
        }
        else if (msg.what == 2)
        {
        }
    }
}
