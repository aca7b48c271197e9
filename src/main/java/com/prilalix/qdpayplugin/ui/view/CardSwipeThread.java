/*
 * Runs one card swipe off the caller's thread. It marks the reader busy, takes startLock without
 * waiting (a second thread that cannot take it does nothing), and reads a card when driverMode is
 * 0. It reports status -1 if the headset is no longer plugged, then returns the permit.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class CardSwipeThread extends Thread {

	final CardReaderManager manager;

	CardSwipeThread(CardReaderManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		
		try {
			
			this.manager.setReaderIdle(false);
			if (this.manager.startLock.tryAcquire()) {
				PayPluginHelper.logKeyValue(CardReaderManager.logTag, "adxTypeId--当前驱动类型:"+PayPluginHelper.matchedDriverVersion);
				
				
				if (this.manager.driverMode == 0){
                    this.manager.readSingleDirectionCard();
				}
				
				PayPluginHelper.logDebug("刷卡结束");
				
				// The headset may be unplugged while getTrackData waits, and this tells the status
				// listener the reader is gone.
				if (this.manager.handsetPlugState != 1) {
					
					this.manager.notifyStatus(-1);
					
                }
				PayPluginHelper.logKeyValue(CardReaderManager.logTag, "adxStartSemaphore");
				
				this.manager.startLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.manager.notifyStep(3);
			// Whatever throws runs while startLock is held, so it is freed here for the next read.
			this.manager.startLock.release();
		}
		
	}
}
