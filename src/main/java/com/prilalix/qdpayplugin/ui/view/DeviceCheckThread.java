/*
 * Background device check that turns the driver's plug state, adapter type and earphone state into
 * a status code through setCurrentDeviceStatus. When unplugged it reports 0. For adapter type 0 it
 * reports 4 or 2 from the earphone state alone. Otherwise it first reports 1, opens the "T" driver
 * for the matched version and reports from that driver's status byte.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class DeviceCheckThread extends Thread {
	final QDDrveSo driver;

	DeviceCheckThread(QDDrveSo qddrveso) {
		driver = qddrveso;

	}

	@Override
	public void run() {
		if (driver.handsetPlugState != 1) {
			driver.setCurrentDeviceStatus(0);
		} else {
			if (driver.currentAdxType == 0) {
				PayPluginHelper.logDebug("设备状态检测方法--单向设备检测开始:");
				if (driver.handsetEarphoneState == 2) {
					driver.setCurrentDeviceStatus(4);
				} else {
					driver.setCurrentDeviceStatus(2);
				}
			} else {

				PayPluginHelper.logDebug("设备状态检测方法--双向设备检测开始"+PayPluginHelper.matchedDriverVersion);
				driver.setCurrentDeviceStatus(1);
				driver.qdadx = driver.getCurrentDriver("T", PayPluginHelper.matchedDriverVersion);
				if (driver.qdadx != null) {
					driver.qdadx.setRateType(1);// 设置帧速率
					PayPluginHelper.logDebug("设备状态检测方法--双向设备检测中");
					byte status = driver.qdadx.getStatus();// 获取设备状态
					PayPluginHelper.logDebug("设备状态检测方法--双向设备检测中-status:"+status);
					// A non-negative status byte counts as success and yields 4 when
					// handsetEarphoneState is 2, else 2; e.g. status 0 with earphone state 1 gives
					// 2.
					if (status >= 0) {
						PayPluginHelper.logDebug("设备状态检测方法--双向设备检测完成--请刷卡");		
						if (driver.handsetEarphoneState == 2) {
							driver.setCurrentDeviceStatus(4);
						} 
						else 
						{
							driver.setCurrentDeviceStatus(2);
						}
					} else {
						PayPluginHelper.logKeyValue(driver.TAG,"设备状态检测方法--设备检测完成-检测失败！！");						
						
						// The plug state is read again here, so an unplug during the check reports
						// 0.
						if (driver.handsetPlugState == 1) {
							if (driver.currentAdxType == 1) {
								driver.setCurrentDeviceStatus(13);
							}
						} else {
							
							driver.setCurrentDeviceStatus(0);
						}					
					}	
				} else {		
					
						driver.setCurrentDeviceStatus(-21);				
				}
			}
			PayPluginHelper.logDebug("设备状态检测方法--结束");

		}


	}
}
