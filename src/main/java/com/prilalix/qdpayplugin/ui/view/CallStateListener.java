/*
 * Phone call-state listener that passes each new call state to the QDDrveSo driver's callHandle
 * and then logs the idle, off-hook or ringing state under the ADX tag.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class CallStateListener extends PhoneStateListener {

	final QDDrveSo driver;

	CallStateListener(QDDrveSo qddrveso) {
		driver = qddrveso;
	}

	@Override
	public void onCallStateChanged(int callState, String incomingNumber) {
		super.onCallStateChanged(callState, incomingNumber);
		// The driver is notified before logging and for every state, including values the switch
		// ignores.
		driver.callHandle(callState);
		switch (callState) {
		case TelephonyManager.CALL_STATE_IDLE:
			PayPluginHelper.logKeyValue("ADX", "CALL_STATE_IDLE");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			PayPluginHelper.logKeyValue("ADX", "CALL_STATE_OFFHOOK");
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			PayPluginHelper.logKeyValue("ADX", "CALL_STATE_RINGING");
			break;

		default:
			break;
		}
	}
}
