/*
 * Tears down CardReaderManager on its own thread in a fixed order: receiver, driver, link, lock,
 * then the instance. Nothing runs when the static instance is already null, so a second run does
 * nothing and does not release startLock again.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Unregisters the headset receiver, stops and releases the active driver and current link, frees
 * startLock, and clears the singleton so getInstance builds a new one.
 */
class CardReaderReleaseThread extends Thread{
	
	final CardReaderManager manager;
	
	CardReaderReleaseThread(CardReaderManager manager){
		this.manager = manager;
	}

	@Override
	public void run() {
		 if (CardReaderManager.instance!=null) {
	     		
	     		if (manager.context != null) {
	     			try {
						// unregisterReceiver throws if the receiver is not registered. That is
						// ignored so the rest of the teardown still runs.
						manager.context.unregisterReceiver(manager.headsetReceiver);
					} catch (Throwable e) {
						//ignore
					}
	     		}
	     		
	     		if (manager.activeIndex>=0) {
	     			
					manager.drivers[manager.activeIndex].stop();
					manager.drivers[manager.activeIndex].release();
					// -1 marks that no driver is active.
					manager.activeIndex = -1;
				}
	     		if (manager.currentLink!=null) {
					manager.currentLink.release();
					manager.currentLink = null;
				}
	     		
	     		PayPluginHelper.logDebug(">>22");
			
	     		manager.startLock.release();
			
	     		// Cleared last, after startLock has been freed.
	     		CardReaderManager.instance = null;
			}
 }


}
