package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

/**
 * Title-button handler that sends taps to CardRepaymentView.onBack, so driver release and result
 * reporting happen in one place.
 */
class RepaymentBackListener implements View.OnClickListener {
    final CardRepaymentView qDPayPluginCardRepaymentView ;

	RepaymentBackListener(CardRepaymentView qDPayPluginCardRepaymentView) {
		this.qDPayPluginCardRepaymentView = qDPayPluginCardRepaymentView;
	}

	@Override
	public void onClick(View v) {
		qDPayPluginCardRepaymentView.onBack();
	}
}
