/*
 * Builds the driver-list request: a small JSON object carrying the app sign is sent as the req
 * parameter, and createResponse binds a DriverResponseTask that parses the reply with
 * DriverListParser.
 */
package com.prilalix.qdpayplugin.driver;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询驱动列表
 */
public class DriverListQueryTask extends BaseRequest {

	DriverResponseTask task;

	public DriverListQueryTask(Context context,ResultListener listener,String appSign) {
		super(context,listener);
		
		String driverJsonStr = buildRequestJson(appSign);
		PayPluginHelper.logDebug("drivers:"+driverJsonStr);
		this.addParam("req", driverJsonStr);
	}

	@Override
	public Response createResponse() {
		task = new DriverResponseTask(this);
		return task;
	}

	/**
	 * Shares the schema value with the balance query and differs only by type; the result keys
	 * listed here, without the @, match the keys DriverListParser reads back.
	 */
	public String buildRequestJson(String appSign) {
		JSONObject drivers = new JSONObject();

		try {
			drivers.put("schema", "\u4e2d\u95f4\u4ef6");
			drivers.put("type", "\u9a71\u52a8\u5217\u8868");
			drivers.put("@appsign", appSign);
			drivers.put("@\u7ed3\u679c", "?");
			drivers.put("@\u7ed3\u679c\u63cf\u8ff0", "?");
			drivers.put("@\u9a71\u52a8\u5217\u8868", "@@1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return drivers.toString();
	}
}
