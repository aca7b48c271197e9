/*
 * Handles the driver-list reply on the page's thread. It always dismisses the progress dialog
 * first. Code 4 shows the server's message, code 3 repeats the lookup with the stored number, and
 * other codes do nothing more.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Message;

import com.prilalix.util.DialogUtil;

class InputHandler extends Handler{

	final ElfNumInputView view;
	
	InputHandler(ElfNumInputView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		//进行接收后的UI操作
		view.dismissProgress();
		
		switch (msg.what) {
		
		case 4://接收业务数据失败或无接收数据
			
			DialogUtil.showMessage(view.activity, view.responseData.getMessage(), null);
			break;	
		case 3:
			view.checkElfNumber(view.inputNumber);
			break;
		default:
			break;
		}
		
	}
}
