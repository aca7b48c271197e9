package com.prilalix.xqd.mpos.activity;

/**
 * Runs requestUpdateMpos off the UI thread.
 */
class FlowThread extends Thread {
	final TransactionService service;

	FlowThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.requestUpdateMpos();
	}
}
