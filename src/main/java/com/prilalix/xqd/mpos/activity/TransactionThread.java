package com.prilalix.xqd.mpos.activity;

import android.os.Looper;

class TransactionThread extends Thread {

	final TransactionService service;
	final String qpID;

	TransactionThread(TransactionService service, String qpID) {
		this.service = service;
		this.qpID = qpID;
	}

	@Override
	public void run() {
		Looper.prepare();
		service.firstConnect = true;
		service.bluetoothManager.connect(qpID);
	}
}
