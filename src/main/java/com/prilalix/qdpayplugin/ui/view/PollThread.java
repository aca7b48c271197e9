/*
 * Runs the owning view's pollPayStatus loop on its own thread until polling turns false.
 */
package com.prilalix.qdpayplugin.ui.view;

class PollThread extends Thread {
	final PayHandler owner;

	PollThread(PayHandler payHandler) {
		owner = payHandler;
	}

	@Override
	public void run() {
		owner.owner.pollPayStatus();
	}
}
