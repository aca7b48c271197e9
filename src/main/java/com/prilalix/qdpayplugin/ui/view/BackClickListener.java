/*
 * Click listener for the title back button that forwards every click to the owning WeixinPayView's
 * onBack.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;
import android.view.View.OnClickListener;

class BackClickListener implements OnClickListener {
	final WeixinPayView owner;

	BackClickListener(WeixinPayView weixinpayview) {
		owner = weixinpayview;
	}
	
	@Override
	public void onClick(View view) {
		owner.onBack();
		
	}
}
