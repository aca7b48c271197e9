/*
 * Receives an order status query response, dismisses the owner's progress indicator and posts the
 * OrderInfo result to the owner's queryHandler as message 10000, which QueryHandler passes to
 * showResult. The response must be a StatusQueryTask, or the cast throws ClassCastException.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.os.Message;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.net.query.OrderInfo;
import com.prilalix.qdpayplugin.net.query.StatusQueryTask;

class QueryCallback implements Callback {
    final PaymentQueryView owner;

    QueryCallback(PaymentQueryView owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Response response) {
        owner.dismissProgress();
        Message msg = new Message();
        StatusQueryTask task = (StatusQueryTask) response;
        msg.obj = (OrderInfo) task.getResult();
        msg.what = 10000;
        owner.queryHandler.sendMessage(msg);
    }
}
