package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Unregisters the headset receiver, stops and releases the active driver and current link, frees
 * startLock, and clears the singleton so getInstance builds a new one.
 */
class CardReaderReleaseThread extends Thread{
	
	final CardReaderManager c;
	
	CardReaderReleaseThread(CardReaderManager adx){
		this.c = adx;
	}

	@Override
	public void run() {
		 if (CardReaderManager.instance!=null) {
	     		
	     		if (c.context != null) {
	     			try {
						// unregisterReceiver throws if the receiver is not registered. That is
						// ignored so the rest of the teardown still runs.
						c.context.unregisterReceiver(c.headsetReceiver);
					} catch (Throwable e) {
						//ignore
					}
	     		}
	     		
	     		if (c.activeIndex>=0) {
	     			
					c.drivers[c.activeIndex].stop();
					c.drivers[c.activeIndex].release();
					c.activeIndex = -1;
				}
	     		if (c.currentLink!=null) {
					c.currentLink.release();
					c.currentLink = null;
				}
	     		
	     		PayPluginHelper.logDebug(">>22");
			
	     		c.startLock.release();
			
	     		CardReaderManager.instance = null;
			}
 }


}
