/*
 * A one-shot watchdog: it sleeps for TIMEOUT, then reads the service's latest BDLocation. It calls
 * stopBaiduLocation when that location is missing or not one of the four accepted types.
 */
package com.prilalix.loc;

import com.baidu.location.BDLocation;
import com.prilalix.util.DebugLog;

/**
 * Started while there is no fix yet. After TIMEOUT ms it stops location unless a fix (type 61,
 * 65, 66 or 161) has come in, so the client does not keep scanning for ever.
 */
class LocationTimeoutThread extends Thread {
	// 定位超时时间
	static final long TIMEOUT = 60 * 1000L;
	final QDlocation service;

	LocationTimeoutThread(QDlocation service) {
		this.service = service;
	}

	public void run() {
		try {
			sleep(TIMEOUT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BDLocation location = service.bdlocation;
		int type = location == null ? BDLocation.TypeCriteriaException : location.getLocType();
		if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeCacheLocation
				&& type != BDLocation.TypeOffLineLocation && type != BDLocation.TypeNetWorkLocation) {
			DebugLog.log("*******location timeout");
			service.stopBaiduLocation();
		}
	}
}
