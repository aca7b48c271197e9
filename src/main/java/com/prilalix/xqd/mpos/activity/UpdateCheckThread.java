/*
 * Background thread that runs the service's mpos update check.
 */
package com.prilalix.xqd.mpos.activity;

/**
 * Runs requestUpdateMpos off the UI thread.
 */
class UpdateCheckThread extends Thread {
	final TransactionService service;

	UpdateCheckThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.requestUpdateMpos();
	}
}
