package com.prilalix.qdpayplugin.ui.view.transferview;

import android.view.View;

/**
 * Title-button handler that delegates to RepaymentFailView.retry().
 */
class RetryClickListener implements View.OnClickListener{
	final RepaymentFailView owner;

	RetryClickListener(RepaymentFailView owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v){
		owner.retry();
	}
}
