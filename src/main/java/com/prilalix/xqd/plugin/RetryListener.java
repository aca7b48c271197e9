package com.prilalix.xqd.plugin;

import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;

/**
 * Confirm starts a new bill-fetch thread; cancel closes the loading dialog and reports failCode
 * to the page.
 */
class RetryListener implements CancelableCallback {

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
		handler.plugin.dismissLoading();
		handler.plugin.callbackContext.error(handler.plugin.failCode);
	}
}
