/*
 * Receives the repayment request's response, takes its RepayResult by casting the response to
 * RepayTask, dismisses progress and releases PasswordView's semaphore. It then posts the result as
 * message 502 to the main-looper messageHandler.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Message;

import com.prilalix.net.RequestCallback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.repay.RepayTask;

class RepaymentCallback implements RequestCallback {
    final PasswordView passwordView;

    RepaymentCallback(PasswordView view) {
        this.passwordView = view;
    }

    @Override
    public void onResponse(Response rpm) {
        this.passwordView.dismissProgress();
        // A response that is not a RepayTask throws ClassCastException here, before the permit is
        // released; a null result is forwarded unchanged.
        RepayResult result = ((RepayTask) rpm).getResult();
        this.passwordView.semaphore.release();
        Message message = new Message();
        message.what = 502;
        message.obj = result;
        this.passwordView.messageHandler.sendMessage(message);
    }
}
