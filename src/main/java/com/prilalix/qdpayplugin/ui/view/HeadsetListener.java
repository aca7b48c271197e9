/*
 * Turns headset events into manager fields before calling onHandsetPlug. A positive state sets
 * handsetPlugState to 1, and 2 also sets earphoneState to 2. Zero or negative clears both to 0.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.receiver.HeadsetCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

class HeadsetListener implements HeadsetCallback{

	final CardReaderManager manager;
	
	HeadsetListener(CardReaderManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onHeadsetPlug(int state) {
		
		PayPluginHelper.logDebug("耳机监听状态："+state);
		if (state>0) {
			manager.handsetPlugState = 1;
			
			if (state == 2){
	 			manager.earphoneState = 2;
		
		    }
			
		}else{
			manager.earphoneState = 0;
			manager.handsetPlugState = 0;
		}
		manager.onHandsetPlug(state);
	}
}
