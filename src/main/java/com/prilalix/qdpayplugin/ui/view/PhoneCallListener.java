/*
 * Registered in CardReaderManager.start for call-state changes only. Each change is passed to the
 * manager, and then the switch logs the matching TelephonyManager state name.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Forwards every call state to all loaded drivers; the switch only logs. earphoneState, which
 * CardReaderCheckThread reads, is not updated here.
 */
class PhoneCallListener extends PhoneStateListener {

	final CardReaderManager manager;
	
	PhoneCallListener(CardReaderManager manager) {
		this.manager = manager;
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		super.onCallStateChanged(state, incomingNumber);
		
		// Runs before the switch, so drivers receive every state, including codes the switch does
		// not name. Drivers whose slot is null are skipped.
		manager.dispatchCallState(state);
		
		switch (state) {
		
		case TelephonyManager.CALL_STATE_IDLE:
     
        	PayPluginHelper.logKeyValue("ADX","CALL_STATE_IDLE");
           
            break;
        
		case TelephonyManager.CALL_STATE_RINGING:
        	PayPluginHelper.logKeyValue("ADX","CALL_STATE_RINGING");
            break;
        
		case TelephonyManager.CALL_STATE_OFFHOOK:
        	PayPluginHelper.logKeyValue("ADX","CALL_STATE_OFFHOOK");
            break;

		default:
			break;
		}
		
	}
}
