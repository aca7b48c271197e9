package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Runs one read. If another read holds startLock, the thread exits without reading.
 */
class CardSwipeThread extends Thread {

	final CardReaderManager c;

	CardSwipeThread(CardReaderManager adx) {
		this.c = adx;
	}

	@Override
	public void run() {
		
		try {
			
			this.c.setReaderIdle(false);
			if (this.c.startLock.tryAcquire()) {
				PayPluginHelper.logKeyValue(CardReaderManager.logTag, "adxTypeId--当前驱动类型:"+PayPluginHelper.matchedDriverVersion);
				
				
				if (this.c.driverMode == 0){
                    this.c.readSingleDirectionCard();
				}
				
				PayPluginHelper.logDebug("刷卡结束");
				
				// The headset was removed during the read, so status -1 is reported.
				if (this.c.handsetPlugState != 1) {
					
					this.c.notifyStatus(-1);
					
                }
				PayPluginHelper.logKeyValue(CardReaderManager.logTag, "adxStartSemaphore");
				
				this.c.startLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.c.notifyStep(3);
			// Whatever throws runs while startLock is held, so it is freed here for the next read.
			this.c.startLock.release();
		}
		
	}
}
