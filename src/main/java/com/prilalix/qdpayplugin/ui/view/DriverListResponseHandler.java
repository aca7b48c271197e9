/*
 * Stores the driver-list result on the SwipeView. On code "1" it copies each Android driver entry
 * into the local driver_type table for the current app version, skipping entries already present.
 * It then posts 34 so SwipeHandler applies the pending serial and initialises the driver, or 35 so
 * it shows the result's message.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.ContentValues;
import android.database.Cursor;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.driver.DriverInfo;

import java.util.ArrayList;
import java.util.List;

class DriverListResponseHandler implements Callback {
    final SwipeView outerView;
    DriverListResponseHandler(SwipeView outer){outerView=outer;}

    // 转义单引号，避免拼接查询条件时被注入
    private static String escape(String value) {
        // Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b
        // becomes a''b; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onResponse(Response result) {

        // Saved before branching because SwipeHandler case 35 reads the message from this field.
        outerView.driverResult = result.getData();

        if ("1".equals(outerView.driverResult.getCode())) {

            List<DriverInfo>  listForDriver = outerView.driverResult.getDrivers();
            if (listForDriver == null) listForDriver = new ArrayList<DriverInfo>(); // an empty list string parses to null
            for (DriverInfo driverInfo : listForDriver) {
                ContentValues contentValues = new ContentValues();
                // Entries for other operating systems are skipped; the comparison ignores case, so
                // "Android" also matches.
                if (driverInfo.getOs().equalsIgnoreCase("android")) {
                    // Only the first two characters of the type are stored and matched, so the
                    // type must have at least two characters or substring throws.
                    contentValues.put("type", driverInfo.getType().substring(0, 2));
                    contentValues.put("name", driverInfo.getName());
                    contentValues.put("os", driverInfo.getOs());
                    contentValues.put("drivertype", driverInfo.getDriverType());
                    contentValues.put("driverversion", driverInfo.getDriverVersion());
                    contentValues.put("driver", driverInfo.getDriver());
                    contentValues.put("app_version", outerView.getApp().getAppVersion());
                    contentValues.put("eqstyle",   driverInfo.getEqStyle());
                    // The duplicate check matches every stored column except eqstyle, so an entry
                    // that differs only in eqstyle is not inserted again.
                    Cursor cursor = outerView.dbHelper.query("driver_type", "*", "app_version ='"
                            + escape(outerView.getApp().getAppVersion()) + "' and type = '"
                            + escape(driverInfo.getType().substring(0, 2)) + "' and name = '" + escape(driverInfo.getName())
                            + "' and os = '" + escape(driverInfo.getOs()) + "' and drivertype = '"
                            + escape(driverInfo.getDriverType()) + "' and driverversion = '"
                            + escape(driverInfo.getDriverVersion()) + "' and driver = '"
                            + escape(driverInfo.getDriver()) + "'");
                    // A null cursor and an empty result both count as not present and lead to an
                    // insert; when a row is found, the cursor is closed before continue skips the
                    // close below.
                    if (cursor == null || !cursor.moveToNext()) {
                        outerView.dbHelper.insertRow("driver_type", contentValues);
                    } else {
                        cursor.close();
                        continue;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                }
            }

			outerView.handler.sendEmptyMessage(34);
        } else {

            outerView.handler.sendEmptyMessage(35);
        }
    }
}
