/*
 * Checks a typed password and, when every check passes, encrypts it with the device driver and
 * hands off to the view's request dispatch. The whole body runs only while it holds the single
 * permit of view.semaphore. Each rejection releases the permit and posts a message with what =
 * -100 and a user-facing text to view.messageHandler. On the success path this method does not
 * release the permit; it ends at view.dispatchRequest().
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Message;

import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

/**
 * Runs the checks that must pass before the password is encrypted. If another request already
 * holds view.semaphore, it does nothing at all.
 */
class PasswordValidator implements Runnable {
	final PasswordView view;
	
	final String password;

	PasswordValidator(PasswordView view, String password) {
		this.view = view;
		this.password = password;
	}

	@Override
	public void run() {
		// tryAcquire does not block, so a second tap while one check or request still holds the
		// permit is dropped rather than queued.
		if(view.semaphore.tryAcquire()){
			if ("".equals(password)) {
				// Released before the message is posted, so the user can correct the input and
				// submit again at once.
				view.semaphore.release();
				Message msg = new Message();
				msg.what = -100;
				msg.obj = "请输入密码";
				view.messageHandler.sendMessage(msg);
			} else if (password.length() < 6 || password.length() > 12) {
				// Bounds are inclusive on character count: 5 characters is rejected, 6 and 12
				// pass, 13 is rejected.
				view.semaphore.release();
				Message msg = new Message();
				msg.what = -100;
				msg.obj = "请输入6-12位银行卡密码";
				view.messageHandler.sendMessage(msg);
			} else if (!PayPluginHelper.isNetworkConnected(view.activity)) {
				view.semaphore.release();
				Message msg = new Message();
				msg.what = -100;
				msg.obj = "网络错误，请检查网络!";
				view.messageHandler.sendMessage(msg);
			} else {
				PayPluginHelper.logDebug("加密elfinstatus:"+view.elfStatus);
				// 2: device ready, 1: device still being detected
				if(view.elfStatus!=2){
					view.semaphore.release();
					// Any status other than 2 and 1, such as 0, falls to the "insert device"
					// message below.
					if(view.elfStatus==1){
						Message msg = new Message();
						msg.what = -100;
						msg.obj = view.activity.getResources().getString(R.string.qd_elfstr)+"检测中，请稍后重试!";
						view.messageHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = -100;
						msg.obj = "请插入"+view.activity.getResources().getString(R.string.qd_elfstr)+"!";
						view.messageHandler.sendMessage(msg);
					}
				}else{
					view.showProcessing();
					// A null or empty result from getEncrypt is treated as a communication failure
					// in the else branch.
					view.pinBlock = QDDrveSo.getInstance(view.activity).getEncrypt(password, view.trackData,view.publicKey,view.privateKey);
					if (view.pinBlock != null && !view.pinBlock.equalsIgnoreCase("")) {
						// An existing app guid is reused, so retries keep one id. A new one is
						// generated only when it is null or empty, and it is stored back on the
						// app.
						if (view.getApp().getGuid()!= null && !"".equals(view.getApp().getGuid())) {
							view.guid = view.getApp().getGuid();
						} else {
							view.guid = PayPluginHelper.generateUuid();
							view.getApp().setGuid(view.guid);
						}
						// The permit is still held at this point.
						view.dispatchRequest();
					} else {
						view.semaphore.release();
						Message msg = new Message();
						msg.what = -100;
						msg.obj = "设备通讯异常,请重试!";
						view.messageHandler.sendMessage(msg);
					}	
				}
			}
		}
	}

}
