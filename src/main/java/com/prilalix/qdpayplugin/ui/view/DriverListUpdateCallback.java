/*
 * Handles the server's driver list for ElfNumInputView. It keeps the parsed result on the view and
 * writes driver rows to the local database. It then signals the view's driverListHandler with 3 on
 * success or 4 on failure.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.ContentValues;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.driver.DriverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores every Android entry of the server driver list in driver_type. It then posts 3 so
 * checkElfNumber runs again through driverListHandler.
 */
class DriverListUpdateCallback implements Callback{

	final ElfNumInputView view;
	
	DriverListUpdateCallback(ElfNumInputView view) {
		this.view = view;
	}

	@Override
	public void onResponse(Response resp) {
		// Kept on the view before either branch runs, so the handlers for both 3 and 4 can read
		// it.
		view.responseData = resp.getResult();
		
		// Code "1" is success; any other code posts 4, which shows the server message.
		if ("1".equals(view.responseData.getCode())) {
			List<DriverInfo> drivers = view.responseData.getDrivers();
			if (drivers == null) drivers = new ArrayList<DriverInfo>(); // an empty list string parses to null
			for (DriverInfo di : drivers) {
				ContentValues contentvalues = new ContentValues();
				// getOs must be non-null; entries for other systems are skipped, and the match
				// ignores case.
				if (di.getOs().equalsIgnoreCase("android")) {
					// Only the first two characters of the type are stored, so a type shorter than
					// 2 makes substring throw.
					contentvalues.put("type", di.getType().substring(0,2));
					contentvalues.put("name", di.getName());
					contentvalues.put("os", di.getOs());
					contentvalues.put("drivertype", di.getDriverType());
					contentvalues.put("driverversion", di.getDriverVersion());
					contentvalues.put("driver", di.getDriver());
					// app_version comes from the running app, not from the server entry.
					contentvalues.put("app_version", view.getApp().getAppVersion());
					contentvalues.put("eqstyle", di.getEqStyle());
					view.dbAdapter.insertRow("driver_type", contentvalues);
				}
			}
			// Sent even when no entry was for Android, so the recheck runs against an unchanged
			// table.
			view.driverListHandler.sendEmptyMessage(3);
		} else {
			view.driverListHandler.sendEmptyMessage(4);
		}
		
	}
}
