/*
 * Title-bar back handler for the repayment page; a click runs onBack, which releases the driver
 * and leaves.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class RepaymentBackListener implements View.OnClickListener {
    final CardRepaymentView repaymentView ;

	RepaymentBackListener(CardRepaymentView repaymentView) {
		this.repaymentView = repaymentView;
	}

	@Override
	public void onClick(View v) {
		repaymentView.onBack();
	}
}
