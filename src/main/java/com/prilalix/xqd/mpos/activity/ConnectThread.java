package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.DebugLog;

/**
 * Scans off the UI thread; connect_no is broadcast only when scanMpos2 returns 0.
 */
class ConnectThread extends Thread {
	final TransactionService service;

	ConnectThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		DebugLog.log("startConnect---");
		service.sendStatusBroadcast("connect_doing", "");
		int errNo = service.scanMpos2();
		if (errNo == 0)
			service.sendStatusBroadcast("connect_no", "");
	}
}
