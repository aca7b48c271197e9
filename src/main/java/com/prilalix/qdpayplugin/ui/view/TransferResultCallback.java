/*
 * Network callback for the transfer request on PasswordView: it closes the progress dialog, frees
 * the owner's semaphore, then posts the TransferResult to messageHandler as message 501.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Message;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.transfer.TransferTask;

class TransferResultCallback implements Callback {
	final PasswordView owner;
	TransferResultCallback(PasswordView owner){
		this.owner = owner;
	}
	@Override
	public void onResponse(Response response) {
		owner.dismissProgress();
		// Releases the request lock before posting, so another request can start while the result
		// is shown.
		owner.semaphore.release();
		// The response must be a TransferTask; its result is posted as what 501.
		TransferTask task = (TransferTask) response;
		TransferResult result = task.getResult();
        // The result travels in obj, so the receiving handler must cast it back to TransferResult.
        Message msg = new Message();
        msg.what = 501;
        msg.obj = result;
        owner.messageHandler.sendMessage(msg);
	}
}
