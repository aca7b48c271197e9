/*
 * Receives location fixes from the Baidu location client on behalf of QDlocation. Each non-null
 * fix is stored on QDlocation, handlers[0] (when present) gets message 0, and a multi-line summary
 * built from the location type is logged and saved. When the type is GPS, offline, cache or
 * network, handlers[0] also gets message 1, the current time is saved under the
 * location_lastest_time string resource, and QDlocation.stopBaiduLocation is called. One
 * successful fix therefore ends the location run, while failure types leave the client running.
 */
package com.prilalix.loc;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prilalix.xqd.R;
import com.prilalix.util.DebugLog;

class BaiduLocationReceiver implements BDLocationListener {

	/**
	 * The owning QDlocation receives each fix and is asked to stop on success; context is used for
	 * the saved values and the resource string.
	 */
	final QDlocation service;final Context context;
	/**
	 * These are the varargs given to startBaiduLocation and may be empty, so each use checks the
	 * length first; only the first handler is ever messaged.
	 */
	final Handler handlers[];

	BaiduLocationReceiver(
			QDlocation service,
			Handler[] handlers,Context context) {

		this.service = service;
		this.handlers = handlers;
		this.context = context;
	}

	/**
	 * Point-of-interest results are ignored; all work happens in onReceiveLocation.
	 */
	@Override
	public void onReceivePoi(BDLocation location) {

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		DebugLog.log("haha","*******BaiduLocationApiDem location=" + location);

		// A null fix returns before any state changes, so bdlocation keeps the last non-null fix.
		if (location == null)
			return;
		if (handlers.length > 0) {
			// Message 0 is sent for every non-null fix, failures included, before the type is
			// checked.
			handlers[0].sendEmptyMessage(0);
		}

		// This is stored before the type check, so a failed fix such as a server error also
		// replaces the last location.
		service.bdlocation = location;

		int code = location.getLocType();

		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		// Only GPS and network fixes add address fields; the error types add only a description,
		// and any other type, cache included, adds nothing past the common lines.
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\nheight : ");
			sb.append(location.getAltitude());
			sb.append("\ndirection : ");
			sb.append(location.getDirection());
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\ndescribe : ");
			sb.append("gps定位成功");

		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			// 运营商信息
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\noperationers : ");
			sb.append(location.getOperators());
			sb.append("\ndescribe : ");
			sb.append("网络定位成功");
		} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
			sb.append("\ndescribe : ");
			sb.append("离线定位成功，离线定位结果也是有效的");
		} else if (location.getLocType() == BDLocation.TypeServerError) {
			sb.append("\ndescribe : ");
			sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
		} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
			sb.append("\ndescribe : ");
			sb.append("网络不同导致定位失败，请检查网络是否通畅");
		} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
			sb.append("\ndescribe : ");
			sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		}
		sb.append("\nlocationdescribe : ");

		DebugLog.log("haha","*******BaiduLocationApiDem" + sb.toString());
		// The same summary is logged and passed to DebugLog.putString under key "1234" for every
		// non-null fix, whether it succeeded or not.
		DebugLog.putString(context, "1234", sb.toString());
		// Only these four codes count as success; any other code falls through without stopping
		// the client.
		switch (code) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeOffLineLocation:
            case BDLocation.TypeCacheLocation:
            case BDLocation.TypeNetWorkLocation:
                if(handlers.length > 0){
                    handlers[0].sendEmptyMessage(1);
                }
                DebugLog.putLong(context,context.getString(R.string.location_lastest_time),System.currentTimeMillis());
                // Stopping nulls QDlocation's client, so the next startBaiduLocation builds a
                // fresh one.
                service.stopBaiduLocation();
                break;
		}
	}

}
