/*
 * Tears down the driver on a background thread, but only when an instance exists. It unregisters
 * the broadcast receiver, stops and releases the active driver and the "T" driver, frees the swipe
 * semaphore and clears the instance.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class ReleaseThread extends Thread {
	final QDDrveSo driver;

	ReleaseThread(QDDrveSo qddrveso) {
		this.driver = qddrveso;
	}

	@Override
	public void run() {
		if (driver.instance != null) {
			if (driver.mainActivity != null) {
				// Any failure to unregister, such as a receiver that was never registered, is
				// swallowed so that teardown continues.
				try {
					driver.mainActivity
							.unregisterReceiver(driver.currentBroadcastReceiver);
				} catch (Throwable t) {
				}
			}
			if (driver.currentDriverIndex >= 0) {
				driver.adxDriverList[driver.currentDriverIndex].stop();
				driver.adxDriverList[driver.currentDriverIndex].release();
				// Reset to -1 so a later run skips the driver that is already released.
				driver.currentDriverIndex = -1;
			}

			if (driver.qdadx != null) {
				driver.qdadx.release();
				driver.qdadx = null;
			}

			PayPluginHelper.logDebug(">>22");

			driver.adxStartSemaphore.release();
			driver.instance = null;

		}
	}
}
