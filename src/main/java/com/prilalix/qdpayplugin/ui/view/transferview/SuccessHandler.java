/*
 * Main-thread handler for sign-upload outcomes of TransactionSuccessView. Every message first
 * dismisses the owner's progress indicator. what 10001 clears and recycles the signature bitmap
 * and reports owner.pendingResult to the activity. Any other value shows msg.obj in a dialog.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;

class SuccessHandler extends Handler{
	final TransactionSuccessView owner;

	SuccessHandler(TransactionSuccessView owner, Looper looper){
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		owner.dismissProgress();
		switch (msg.what) {
		case 10001:
			// The image is cleared before the bitmap is recycled, so the ImageView never draws a
			// recycled bitmap.
			owner.signImage.setImageBitmap(null);
			if (owner.signBitmap != null && !owner.signBitmap.isRecycled()) {
				owner.signBitmap.recycle();
				owner.signBitmap = null;
			}
			owner.activity.sendPayResult(owner.pendingResult, "成功",
					owner.activity.getAmount(), owner.getApp().appOrderid);
			break;
		default:
			// The upload was refused: the customer may sign again.
			owner.signButton.setEnabled(true);
			DialogUtil.showMessage(owner.activity,(String) msg.obj, null);
		}
	}
}
