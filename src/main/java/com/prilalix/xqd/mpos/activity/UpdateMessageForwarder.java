/*
 * Bridges BluetoothCallback to MposUpdateConnectActivity by passing every dispatched Message
 * unchanged to activity.handleMessage.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Message;

import com.prilalix.bluetooth.BluetoothCallback;

class UpdateMessageForwarder implements BluetoothCallback {

	final MposUpdateConnectActivity activity;

	UpdateMessageForwarder(MposUpdateConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
