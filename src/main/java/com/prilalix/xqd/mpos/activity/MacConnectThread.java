/*
 * Thread that opens the Bluetooth connection to one device address for the service.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Looper;

class MacConnectThread extends Thread {

	final TransactionService service;
	final String mac;

	MacConnectThread(TransactionService service, String mac) {
		this.service = service;
		this.mac = mac;
	}

	@Override
	public void run() {
		// Prepared first so code run by connect can create Handlers on this thread.
		Looper.prepare();
		// Set before connect, so it already reads true while the connection is being made.
		service.firstConnect = true;
		service.bluetoothManager.connect(mac);
	}
}
