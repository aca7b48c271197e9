/*
 * Receives a transfer or repayment query response, dismisses the owner's progress indicator and
 * posts the TransferRefundInfo result as message 10000 to the owner's queryHandler, where
 * RepaymentQueryHandler builds and handles the bean.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.os.Message;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.transferrefund.query.TransferRefundInfo;
import com.prilalix.qdpayplugin.transferrefund.query.TransferRefundResponseFactory;

class RepaymentQueryCallback implements Callback {
    final RepaymentQueryView owner;

    RepaymentQueryCallback(RepaymentQueryView owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Response response) {
        owner.dismissProgress();
        Message msg = new Message();
        // The response must be a TransferRefundResponseFactory, or this cast throws
        // ClassCastException.
        TransferRefundResponseFactory task = (TransferRefundResponseFactory) response;
        msg.obj = (TransferRefundInfo) task.getResult();
        msg.what = 10000;
        owner.queryHandler.sendMessage(msg);
    }
}
