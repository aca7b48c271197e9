package com.prilalix.xqd.plugin;

import com.prilalix.listener.OrderSubmitListener;

/**
 * Confirm starts a new bill-fetch thread; cancel reports failCode to the page.
 */
class RetryListener implements OrderSubmitListener {

	final PublicPayHandler handler;

	RetryListener(PublicPayHandler publicPayHandler) {
		handler = publicPayHandler;
	}

	@Override
	public void onConfirm() {
		handler.plugin.startRequest();
	}

	@Override
	public void onCancel() {
		handler.plugin.callbackContext.error(handler.plugin.failCode);
	}
}
