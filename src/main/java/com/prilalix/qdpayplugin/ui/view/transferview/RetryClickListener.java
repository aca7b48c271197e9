/*
 * Calls retry() on the PaymentFailView it was built with on every click, whatever view was
 * clicked.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.view.View;

/**
 * Title-button handler that delegates to PaymentFailView.retry().
 */
class RetryClickListener implements View.OnClickListener{
	final PaymentFailView owner;

	RetryClickListener(PaymentFailView owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v){
		owner.retry();
	}
}
