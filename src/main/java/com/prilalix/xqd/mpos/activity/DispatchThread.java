/*
 * Picks and sends the network request for the current transaction on a worker thread. The static
 * currentTrackType and the service's requestType choose between payment, transfer, credit-card
 * repayment and balance query.
 */
package com.prilalix.xqd.mpos.activity;

class DispatchThread extends Thread {
	final TransactionService service;

	DispatchThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		if (TransactionService.currentTrackType == 2) {
			service.requestPayment();
		} else if (TransactionService.currentTrackType == 5) {
			if ("transferv2".equals(service.requestType)) {
				service.requestTransferPayment("transfer");
			} else if ("repaymentv2".equals(service.requestType)) {
				service.requestTransferPayment("payforcreditcard");
			} else if ("pay".equals(service.requestType)) {
				service.requestPayment();
			}
		} else {
			service.requestBalanceQuery();
		}
	}
}
