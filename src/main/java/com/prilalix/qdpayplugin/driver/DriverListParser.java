/*
 * Turns the driver-list reply into a DriverListResult that holds only the Android entries. The
 * list arrives as a string field that itself holds JSON array text, so it is parsed a second time
 * with JSONArray. parse must run before getResult.
 */
package com.prilalix.qdpayplugin.driver;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverListParser implements ResponseParser {

	public DriverListResult result;
	/**
	 * Reassigned for every array entry, so after parse it holds the last entry read, even one that
	 * was skipped for its os.
	 */
	public DriverInfo driver;

	public DriverListParser() {

	}

	@Override
	public ApiResult getResult() {
		return result;
	}

	@Override
	public void parse(JSONObject response) {

		result = new DriverListResult();

		String drivers;
		if (response.has("\u7ed3\u679c")) {
			result.setCode(PayPluginHelper.getJsonString(response, "\u7ed3\u679c"));
			result.setMessage(PayPluginHelper.getJsonString(response, "\u7ed3\u679c\u63cf\u8ff0"));
			drivers = PayPluginHelper.getJsonString(response, "\u9a71\u52a8\u5217\u8868");
		} else {
			result.setCode(PayPluginHelper.getJsonString(response, "rescode"));
			result.setMessage(PayPluginHelper.getJsonString(response, "resmsg"));
			drivers = PayPluginHelper.getJsonString(response, "adx");
		}
		List drls = new ArrayList();

		// An empty list string leaves drivers null rather than an empty list, with the code and
		// message already set, so callers must check for null.
		if ("".equals(drivers)) {
			result.setDrivers(null);
			return;
		}

		try {
			JSONArray adx = new JSONArray(drivers);

			for (int i = 0; i < adx.length(); i++) {
				JSONObject j = adx.getJSONObject(i);

				// 设备信息
				// 命名对照
				// type：类型
				// 名称：name
				// 设备系统：os
				// 驱动型号：driverType
				// 驱动版本号：driverversion
				// 驱动名称：driver

				driver = new DriverInfo(this.result);
				driver.setType(PayPluginHelper.getJsonString(j, "type"));
				driver.setName(PayPluginHelper.getJsonString(j, "name"));
				driver.setOs(PayPluginHelper.getJsonString(j, "os"));
				driver.setDriverType(PayPluginHelper.getJsonString(j, "driverType"));
				driver.setDriverVersion(PayPluginHelper.getJsonString(j, "driverversion"));
				driver.setDriver(PayPluginHelper.getJsonString(j, "driver"));
				driver.setEqStyle(PayPluginHelper.getJsonString(j, "eqstyle"));
				// 只保留 android 驱动
				if (!"android".equalsIgnoreCase(PayPluginHelper.getJsonString(j, "os"))) {
					continue;
				}
				drls.add(driver);
			}

			result.setDrivers(drls);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
