/*
 * Discards the phone upload reply; resends of failed uploads are driven from
 * PhoneNumberView.onRequestFailure instead.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;

class NoOpCallback implements Callback{
final PhoneNumberView page;

	NoOpCallback(PhoneNumberView phoneNumberView){
		this.page = phoneNumberView;
	}

	@Override
	public void onResponse(Response response) {
	}

}
