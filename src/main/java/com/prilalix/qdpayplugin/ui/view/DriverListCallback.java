/*
 * Handles the server's device list reply. On success it keeps the two-character type of every
 * android entry as a spinner item and records each such entry in the local driver_type table once
 * per app version. It then signals DriverListHandler with 1, or with -1 for any other reply code.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.ContentValues;
import android.database.Cursor;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.driver.DriverInfo;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务端获取的设备信息，并且保存在本地数据库中.
 */
class DriverListCallback implements Callback {
	final DeviceSelectView selectView;

	DriverListCallback(DeviceSelectView deviceSelectView) {
		this.selectView = deviceSelectView;
	}

	// 转义单引号，避免拼接SQL条件时出错
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onResponse(Response response) {
		// Stored on the view before the code check, so DriverListHandler can show the reply's
		// message on failure.
		selectView.deviceListResult = response.getData();

		if ("1".equals(selectView.deviceListResult.getCode())) { //成功

			List<DriverInfo> ls = selectView.deviceListResult.getDrivers();
			if (ls == null) ls = new ArrayList<DriverInfo>(); // an empty list string parses to null

			selectView.items = new ArrayList<String>();

			for (DriverInfo info : ls) {
				if (info.getOs().equalsIgnoreCase("android")) {
					// Only the first two characters of the type become both the item and the
					// stored type, e.g. "ABCD" gives "AB", so the type must have at least two
					// characters.
					String type = info.getType().substring(0, 2);
						selectView.items.add(type);

						ContentValues values = new ContentValues();
						values.put("type", type);
						values.put("name", info.getName());
						values.put("os", info.getOs());
						values.put("drivertype", info.getDriverType());
						values.put("driverversion", info.getDriverVersion());
						values.put("driver", info.getDriver());
						values.put("app_version", selectView.getApp().getAppVersion());
						values.put("eqstyle", info.getEqStyle());

						// Matches every stored column except eqstyle, so a row is inserted only
						// when no identical entry exists yet for this app version.
						Cursor c = selectView.styleConfig.query("driver_type", "*", "app_version ='"
								+ escape(selectView.getApp().getAppVersion())+ "' and type = '"+escape(type)
								+"' and name = '"+escape(info.getName())
						+"' and os = '"+escape(info.getOs())
						+"' and drivertype = '"+escape(info.getDriverType())
						+"' and driverversion = '"+escape(info.getDriverVersion())
						+"' and driver = '"+escape(info.getDriver())
						+"'");

						if (c == null || !c.moveToNext()) {
							selectView.styleConfig.insertRow("driver_type", values);
							if (c != null) {
								c.close();
							}
						} else {
							c.close();
						}
				}
			}

			// Several entries can share a two-character prefix, so duplicates are removed before
			// sorting.
			selectView.items = PayPluginHelper.removeDuplicates(selectView.items);
			selectView.items = PayPluginHelper.sortItems(selectView.items);

			selectView.driverListHandler.sendEmptyMessage(1);
		} else {
			selectView.driverListHandler.sendEmptyMessage(-1);
		}
	}
}
