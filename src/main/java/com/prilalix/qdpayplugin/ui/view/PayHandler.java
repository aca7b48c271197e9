/*
 * Handler that receives WeixinPayView's worker-thread results and acts on them on its looper
 * thread: -1 shows any non-empty error, 1 opens the success page, and 5 shows the QR code and
 * starts polling.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PayHandler extends Handler {
	final WeixinPayView owner;

	PayHandler(WeixinPayView weixinPayView) {
		owner = weixinPayView;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
			
		case -1:
			if(!"".equals(owner.errorMessage)){
				owner.showToast(owner.errorMessage);
			}
			break;			

		case 1:
			owner.showPayInfoDialog();
			break;

		
		case 5:
			// The flag is set before the poll thread starts, so its loop runs at least once.
			owner.polling = true;
			owner.showQrCode();
			owner.progressBar.setVisibility(View.GONE);
			new PollThread(this).start();
			break;
		}	
	}
}
