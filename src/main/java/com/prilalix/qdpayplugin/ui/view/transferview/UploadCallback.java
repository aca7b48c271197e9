/*
 * Turns the sign-upload response into a message for the owner's uploadHandler: code 1 becomes what
 * 10001 and anything else becomes -99. The response message travels in msg.obj either way.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.os.Message;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.signupload.SignUploadResult;

class UploadCallback implements Callback {
	final TransactionSuccessView owner;

	UploadCallback(TransactionSuccessView owner){
		this.owner = owner;
	}

	@Override
	public void onResponse(Response response) {
		SignUploadResult signUploadResult = response.getData();
		// parseInt throws NumberFormatException on a null or non-numeric code, and in that case no
		// message is sent.
		int responseCode = Integer.parseInt(signUploadResult.getCode());
		Message msg = new Message();
		msg.obj = signUploadResult.getMessage();
		switch (responseCode) {
		case 1:
			msg.what = 10001;
			owner.uploadHandler.sendMessage(msg);
			break;
		default:
			msg.what = -99;
			owner.uploadHandler.sendMessage(msg);
		}
	}
}
