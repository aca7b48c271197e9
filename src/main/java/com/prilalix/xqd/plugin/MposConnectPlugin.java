/*
 * Bridges the page's "consume" and "query" actions to MposConnectActivity for bound card-reader
 * devices. execute stores the callback and passes the request text and action name to
 * startConsume. startConsume collects the bound device numbers, then either answers the page at
 * once or starts the connection screen. The list of bound numbers and the callback are fields that
 * are replaced on every call.
 */
package com.prilalix.xqd.plugin;

import android.content.Intent;

import com.prilalix.util.DebugLog;
import com.prilalix.xqd.mpos.activity.MposConnectActivity;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MposConnectPlugin extends CordovaPlugin {

	
	/**
	 * Refilled from scratch on every startConsume call, so numbers from an earlier request never
	 * carry over.
	 */
	private ArrayList boundSnList = null;
	
	/**
	 * Collects the non-empty "小精灵编号" values from the "listSn" array. With none the callback
	 * succeeds at once; otherwise MposConnectActivity is started with requestStr plus an "addInfo"
	 * field. A request that is not valid JSON is answered with an error.
	 */
	public void startConsume(String requestStr, String requestType) {
		
		boundSnList = new ArrayList();
		
		   try {
			JSONObject jsonObjectRequest = new JSONObject(requestStr);
			// A missing key and an explicit JSON null both mean that no devices are bound.
			if(jsonObjectRequest.has("listSn") == true && jsonObjectRequest.isNull("listSn") == false) {
				String listSn = jsonObjectRequest.getString("listSn");

				// The value is read as text and parsed again, so "listSn" works whether it holds a
				// nested array or a string that contains the array's JSON.
				JSONArray objSn = new JSONArray(listSn);// POS机列表
				
				JSONObject jsonObjSn = null;
				for (int i = 0; i < objSn.length(); i++) {
					jsonObjSn = objSn.getJSONObject(i);// 单个pos对象
					
					// Entries without the key, or with an empty number, are skipped; duplicate
					// numbers are each added.
					if(jsonObjSn.has("小精灵编号") == true && "".equals(jsonObjSn.getString("小精灵编号")) == false) {
						DebugLog.log("已经绑定的设备" + jsonObjSn.getString("小精灵编号"));
						boundSnList.add(jsonObjSn.getString("小精灵编号"));
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
			return;
		}

		
		//没有绑定设备
		if(boundSnList.size() == 0) {
			// With no bound devices, success is sent with no payload and no screen is opened.
			callbackContext.success();
		}
		else {//有绑定设备，启动连接界面
			// startActivity is not for-result, so this plugin receives no result from the
			// connection screen.
			Intent intent = new Intent(cordova.getActivity(), MposConnectActivity.class);
			try {
				JSONObject orderParamObj = new JSONObject(requestStr);
				// The request is parsed again rather than reusing the earlier object, and the
				// fixed "addInfo" text is added to that copy.
				orderParamObj.put("addInfo", "{data phoneorder=("
						+ "111111111"
						+ ") ordertype=(" + "server_order_pay" + ")/}");

				intent.putExtra("requestStr", orderParamObj.toString());
				intent.putExtra("requestType", requestType);
				cordova.getActivity().startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
/**
 * Assigned in execute before startConsume runs, so startConsume answers the most recent call.
 */
private CallbackContext callbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean rs = true;
		this.callbackContext = callbackContext;
		if ("consume".equalsIgnoreCase(action)) {
			String requestStr = args.getString(0);
			DebugLog.log("consume:" + requestStr);
			startConsume(requestStr, "consume");
		} 
		else if("query".equalsIgnoreCase(action)) {
			String requestStr = args.getString(0);
			DebugLog.log("query:" + requestStr);
			startConsume(requestStr, "query");
		}
		else {
			// Actions other than consume and query fall back to CordovaPlugin's default handling.
			rs = super.execute(action, args, callbackContext);
		}
		return rs;
	}
}
