/*
 * Handles message 10000 on the looper it was built with by passing its OrderInfo to
 * owner.showResult. A message without an object passes null, and every other message code is
 * ignored.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.qdpayplugin.net.query.OrderInfo;

class QueryHandler extends Handler {

    final PaymentQueryView owner;

    QueryHandler(PaymentQueryView owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10000: {

                OrderInfo task = null;
                if (msg.obj != null) {
                    task = (OrderInfo) msg.obj;
                }
                owner.showResult(task);
                break;
            }
            default:
                break;
        }
    }
}
