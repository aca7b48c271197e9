/*
 * Builds one JSON request per query, sends it through RequestManager, and keeps the reply text in
 * DebugLog's preference store. The key is made from CACHE_KEY and the service type. query and
 * handleFailure use the same key, so forgetting one type leaves the kept replies of other types in
 * place.
 */
package com.prilalix.service;

import android.content.Context;

import com.prilalix.net.RequestManager;
import com.prilalix.net.Response;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.OrderRequest;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水电燃气缴费单位查询. query asks the server for the companies of one service type (water,
 * electricity or gas) and keeps the last reply per type, which stands in when the server cannot
 * be reached. handleFailure drops the kept reply of a type whose reply was refused.
 */
public class PublicPayService {

	/**
	 * Suffixed with the service type, so each type has its own kept reply.
	 */
	private static final String CACHE_KEY = "public_pay_companies_";

	/**
	 * Keeps nothing; both methods are static and take their own context.
	 */
	public PublicPayService(Context context) {
	}

	/**
	 * Sends 水电燃气_查询缴费单位 and waits for the reply; call it off the main thread. Returns
	 * {"result": reply text}, where the reply holds 结果, 结果描述 and 水电燃气列表, or null when there
	 * is neither a reply nor a kept one.
	 */
	public static JSONObject query(Context context, String serviceType) {
		String text = null;
		try {
			JSONObject req = new JSONObject();
			req.put("schema", "personal");
			req.put("type", "水电燃气_查询缴费单位");
			req.put("@服务类型", serviceType);
			// The reply carries these same three fields, as the method comment lists; the values
			// are sent as they stand.
			req.put("@结果", "?");
			req.put("@结果描述", "?");
			req.put("@@水电燃气列表", "@@1");
			OrderRequest request = new OrderRequest(context);
			request.addParam("req", req.toString());
			DebugLog.log("req:" + req.toString());
			Response response = RequestManager.execute(request);
			// Only a non-error reply with a result JSON is kept. Any other outcome, a null
			// response included, reads the kept text instead, so a bad reply never overwrites a
			// good one.
			if (response != null && !response.isError()
					&& ((PublicPayResponse) response).getResultJson() != null) {
				text = ((PublicPayResponse) response).getResultJson().toString();
				DebugLog.putString(context, CACHE_KEY + serviceType, text);
			} else {
				text = DebugLog.getString(context, CACHE_KEY + serviceType, null);
			}
			// Null here means no reply now and none kept for this type, e.g. the first query of a
			// type made while offline.
			if (text == null) {
				return null;
			}
			JSONObject result = new JSONObject();
			// The reply is wrapped as a string under "result", not as a nested object, so callers
			// parse it again.
			result.put("result", text);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Forgets the kept reply of this service type, so the next query cannot fall back to it. */
	public static void handleFailure(Context context, String serviceType) {
		// Writing null through putString removes the key from SharedPreferences, so the next
		// getString falls to its default.
		DebugLog.putString(context, CACHE_KEY + serviceType, null);
	}
}
