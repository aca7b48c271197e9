/*
 * Handler on the given looper that stores each message's what code as the owner's elfStatus and
 * passes it to the password keyboard, ignoring obj.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 状态变更监听，刷新界面显示
 *
 */
    class StatusHandler extends Handler {
    	final PasswordView owner;
    	StatusHandler(PasswordView owner,Looper looper){
    		super(looper);
    		this.owner = owner;
    	}
    	
		@Override
		public void handleMessage(Message msg) {// msg.what：刷卡过程返回信息。
			super.handleMessage(msg);
			owner.elfStatus = msg.what;
			owner.passwordKeyboard.setElfStatus(msg.what);
			
		}
    }
