/*
 * Background thread that announces the start of a device scan and runs the service's
 * scanForBoundMpos.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.DebugLog;

/**
 * Scans off the UI thread; connect_no is broadcast only when scanForBoundMpos returns 0.
 */
class ScanThread extends Thread {
	final TransactionService service;

	ScanThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		DebugLog.log("startConnect---");
		// Sent before the scan, so listeners hear connect_doing before a scan of any length
		// begins.
		service.sendStatusBroadcast("connect_doing", "");
		int errNo = service.scanForBoundMpos();
		if (errNo == 0)
			service.sendStatusBroadcast("connect_no", "");
	}
}
