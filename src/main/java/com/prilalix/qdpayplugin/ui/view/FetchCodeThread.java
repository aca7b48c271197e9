/*
 * Runs WeixinPayView.requestQrCode on its own thread so the network request does not block the
 * thread that starts it.
 */
package com.prilalix.qdpayplugin.ui.view;

class FetchCodeThread extends Thread {
	final WeixinPayView owner;

	FetchCodeThread(WeixinPayView weixinPayView) {
		owner = weixinPayView;
	}

	@Override
	public void run() {
		owner.requestQrCode();
	}
}
