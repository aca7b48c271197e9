/*
 * Click handler shared by PasswordView's back action; it holds only the owner and delegates both
 * steps to it.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

/**
 * Dismisses the progress indicator before leaving the page.
 */
class PasswordBackListener implements View.OnClickListener {
	final PasswordView owner;

	PasswordBackListener(PasswordView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismissProgress();
		owner.onBack();
	}
}
