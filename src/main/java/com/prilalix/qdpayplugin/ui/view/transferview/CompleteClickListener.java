/*
 * Click handler for the complete button of WeixinSuccessView: it reports the owner's resultCode,
 * the text "成功", the activity's amount and the app's order id through activity.sendPayResult.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.view.View;

import com.prilalix.qdpayplugin.QDPayPluginActivity;

class CompleteClickListener implements View.OnClickListener{
	final WeixinSuccessView owner;

	final QDPayPluginActivity activity;

	CompleteClickListener(WeixinSuccessView owner,QDPayPluginActivity activity){
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		activity.sendPayResult(owner.resultCode,"成功",
				activity.getAmount(), owner.getApp().appOrderid);
	}
}
