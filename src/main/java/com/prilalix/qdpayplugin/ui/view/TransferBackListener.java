/*
 * Title-bar back handler for the transfer page; a click runs the page's onBack.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class TransferBackListener implements View.OnClickListener {
    final TransferView transferView ;

	TransferBackListener(TransferView transferView) {
		this.transferView = transferView;
	}

	@Override
	public void onClick(View v) {
		transferView.onBack();
	}
}
