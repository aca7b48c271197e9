/*
 * Network callback for the balance query on PasswordView: it closes the progress dialog, frees the
 * owner's semaphore, then hands the BalanceResult to messageHandler as message 500 for the owner's
 * handler to show.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Message;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.balance.BalanceResponseTask;
import com.prilalix.qdpayplugin.balance.BalanceResult;

class BalanceResultCallback implements Callback {
	final PasswordView owner;
	BalanceResultCallback(PasswordView owner){
		this.owner = owner;
	}
	@Override
	public void onResponse(Response response) {
		owner.dismissProgress();
		// Releases the request lock before posting, so another request can start while the result
		// is shown.
		owner.semaphore.release();
		// The response must be a BalanceResponseTask; its result is posted as what 500.
		BalanceResponseTask task = (BalanceResponseTask) response;
		BalanceResult result = task.getResult();
        // The result travels in the message's obj field, so the receiving handler must cast it
        // back to BalanceResult.
        Message msg = new Message();
        msg.what = 500;
        msg.obj = result;
        owner.messageHandler.sendMessage(msg);
	}
}
