/*
 * Runs one card swipe on a background thread, guarded by adxStartSemaphore. It clears the
 * receive-data flag, calls oSwipeCard for adapter type 0 or tSwipeCard otherwise, and reports -1
 * if the handset is unplugged afterward. It then frees the semaphore.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class SwipeCardThread extends Thread {
	final QDDrveSo driver;

	SwipeCardThread(QDDrveSo qddrveso) {
		driver = qddrveso;
	}

	@Override
	public void run() {
		try {
			driver.setOnReceiveData(false);

			// tryAcquire does not wait: if no permit is free, this thread ends without doing
			// anything.
			if (driver.adxStartSemaphore.tryAcquire()) {
				PayPluginHelper.logKeyValue(driver.TAG, "adxTypeId--当前驱动类型:" + PayPluginHelper.matchedDriverVersion);
				if (driver.currentAdxType == 0) {
					driver.oSwipeCard();
				} else {
					driver.tSwipeCard();
				}
				PayPluginHelper.logDebug("刷卡结束");
				if(driver.handsetPlugState != 1){
					driver.setCurrentDeviceStatus(-1);	
				}

				PayPluginHelper.logKeyValue(driver.TAG, "adxStartSemaphore");
				driver.adxStartSemaphore.release();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// Any exception during the swipe is reported as 3, and the semaphore it holds is freed
			// for the next swipe.
			driver.setHandleListener(3);
			driver.adxStartSemaphore.release();

		}
	}

}
