/*
 * Starts the outcome timer like submitPhoneNo, but without validating, caching or uploading a
 * number, then calls advanceIfReady.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class ReceiveNoClickListener implements View.OnClickListener {
	final PhoneNumberView page;

	ReceiveNoClickListener(PhoneNumberView phoneNumberView) {
		this.page = phoneNumberView;
	}


	@Override
	public void onClick(View v) {
		page.timerRunning = true;
		page.timerStartTime = System.currentTimeMillis();
		PayPluginHelper.logDebug("stateTimerBegin:" + page.timerStartTime);
		page.advanceIfReady();
	}
}
