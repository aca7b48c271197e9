/*
 * Holds a lazily created singleton that starts and stops a Baidu LocationClient and keeps the
 * latest fix it reports. startBaiduLocation builds, configures and starts a new client only when
 * none exists or the current one is not started. It registers a BaiduLocationReceiver that writes
 * bdlocation and calls stopBaiduLocation after a successful fix. If no fix has been stored yet, a
 * LocationTimeoutThread is started as well.
 */
package com.prilalix.loc;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilalix.util.DebugLog;

public class QDlocation {

	public static QDlocation instance = null;
	private LocationClient mLocationClient = null;
	/**
	 * This is written by BaiduLocationReceiver on each non-null fix, stays null until the first
	 * one, and is not cleared by stopBaiduLocation.
	 */
	BDLocation bdlocation = null;
	
	public static QDlocation getInstance() {
		if (instance == null) {
			instance = new QDlocation();
		}
		return instance;
	}
	
	public BDLocation getBDLocation(){
		return bdlocation; 
	}
	public LocationClient getLocationClient(){
		return mLocationClient;
	}

	/**
	 * 开启百度定位，已在定位中则不重复开启
	 * 
	 * @param context
	 * @param handlers
	 */
	public void startBaiduLocation(Context context,Handler...handlers) {

		DebugLog.log("*******startBaiduLocation");
		DebugLog.log("haha","*******startBaiduLocation");
		if (mLocationClient == null || !mLocationClient.isStarted()) {
			mLocationClient = new LocationClient(context);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setProdName("qd");
			// A scan span of 1000 ms asks for a fix each second; the timeout below is 10*60*1000 =
			// 600000 ms.
			option.setScanSpan(1000);
			option.setNeedDeviceDirect(false);
			option.setIsNeedAddress(true);
			option.setTimeOut(10*60*1000);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BaiduLocationReceiver(this,handlers ,context)); 
                                                                                                                 
			mLocationClient.start();
			
			// 尚未获得定位时开启超时任务
			if(bdlocation == null) {
				LocationTimeoutThread timeout = new LocationTimeoutThread(this);
				timeout.start();
			}
		
		}else{
			DebugLog.log("*******mLocationClient" + mLocationClient);
		}
	}

	public void stopBaiduLocation() {
		DebugLog.log("*******stopBaiduLocation");
		if (mLocationClient != null) {
			try {
				mLocationClient.stop();
				// The client is nulled only after stop returns normally; if stop throws, the old
				// client is kept and the exception is dropped.
				mLocationClient = null;
			} catch (Exception e) {
				
			}
		}
	}

}
