/*
 * Sends payment-related page actions to one of two activities and returns the result as JSON with
 * "_code" and "_message" fields. For pay, transferv2 and repaymentv2 with payType "mpos", the raw
 * request goes to MposConnectActivity. Every other accepted request is wrapped as
 * {"action":"qd_"+action,"reqParam":...} and goes to QDPayPluginActivity. Both activities use
 * request code 1, and onActivityResult handles them the same way. A busy flag allows only one
 * outstanding activity; it is set on dispatch and cleared when a result arrives or dispatch fails.
 */
package com.prilalix.xqd.plugin;

import android.app.Activity;
import android.content.Intent;

import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.xqd.mpos.activity.MposConnectActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPlugin extends CordovaPlugin {

	// 调用接口之后是否需要重设可调用标记
	byte[] lock = new byte[] { 0x01, 0x02 };
	/**
	 * Guarded by lock in execute; cleared in onActivityResult and in execute's catch.
	 */
	private boolean busy = false;
	private CallbackContext callbackContext;

	/**
	 * Builds the error shape used by reportError, for example {"_code":-1,"_message":...}. A
	 * JSONException from put is ignored.
	 */
	private JSONObject buildResult(int code, String msg) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("_code", code);
			jsonObj.put("_message", msg);
		} catch (JSONException e) {

		}
		return jsonObj;
	}

	private void startMposActivity(JSONObject param, String requestType) {
		DebugLog.log("调用参数：" + param.toString());
		Intent intent = new Intent(cordova.getActivity(), MposConnectActivity.class);

		intent.putExtra("requestStr", param.toString());
		intent.putExtra("requestType", requestType);

		cordova.startActivityForResult(this, intent, 1);
	}

	private void startQDPayActivity(JSONObject param) {

		DebugLog.log("调用参数：" + param.toString());
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), QDPayPluginActivity.class);
		intent.putExtra("request", param.toString());

		cordova.startActivityForResult(this, intent, 1);
	}

	public void reportError(JSONObject jsonObj) {
		callbackContext.error(jsonObj);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {

		boolean rs = false;
		DebugLog.log("PaymentPlugin_action:" + action);
		this.callbackContext = callbackContext;
		if ("pay".equalsIgnoreCase(action)
				|| "query".equalsIgnoreCase(action)
				|| "getCardNoAndEQDeviceNo".equalsIgnoreCase(action)
				|| "transferv2".equalsIgnoreCase(action)
				|| "repaymentv2".equalsIgnoreCase(action)
				|| "devicenumber".equals(action)) {
			rs = true;
			// Lower-casing means "transferV2" is forwarded as "qd_transferv2". "devicenumber" is
			// matched case-sensitively above, unlike the other actions.
			action = action.toLowerCase();
			try {

				// Holding the lock makes the busy check and set one step, so two calls cannot both
				// dispatch.
				synchronized (lock) {
					if (busy) {
						// While an activity is outstanding, a repeat call reports that it was
						// handled and gets no reply.
						return rs;
					}
					busy = true;

					// A missing argument or invalid JSON throws here after busy is set; the catch
					// below clears it.
					JSONObject reqParam = new JSONObject(args.getString(0));

					JSONObject json = new JSONObject();
					json.put("action", "qd_" + action);
					json.put("reqParam", reqParam);
					// The mpos branch passes reqParam itself, not the wrapped object, and uses the
					// action name as requestType.
					if ("transferv2".equalsIgnoreCase(action)
							|| "repaymentv2".equalsIgnoreCase(action)) {
						if (reqParam.has("payType")
								&& "mpos".equals(reqParam.getString("payType"))) {
							// mpos支付
							startMposActivity(reqParam, action);
						} else {
							startQDPayActivity(json);
						}
					} else if ("pay".equalsIgnoreCase(action)) {

						if (reqParam.has("payType")
								&& "mpos".equals(reqParam.getString("payType"))) {
							// mpos支付
							startMposActivity(reqParam, action);
						} else {
							startQDPayActivity(json);
						}
					} else {
						startQDPayActivity(json);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.log("没有中间件");
				// Clearing busy lets the page try again after a failed dispatch.
				busy = false;
				callbackContext.error(e.toString());
			}

		} else if ("paymentPluginVersion".equalsIgnoreCase(action)) {

			rs = true;
			// Replies with the value from QDPayPluginApp; no activity is started and busy is not
			// touched.
			callbackContext.success(QDPayPluginApp.getPayMentVersion(cordova.getActivity()));
		}
		return rs;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Cleared first, so any result, even one that fails to parse, frees the plugin for the
		// next call.
		busy = false;
		try {
			if (resultCode == Activity.RESULT_OK) {
				DebugLog.log("中间件返回");
				// Request code 1 comes from both activities, so both must return the same
				// "response" format.
				if (requestCode == 1) {
					String response = intent.getStringExtra("response");
					JSONObject jsonObj = new JSONObject(response);
					// A missing "rescode" or "resmsg" throws and is answered with -1 and the
					// generic failure message.
					jsonObj.put("_code", jsonObj.getString("rescode"));
					jsonObj.put("_message", jsonObj.getString("resmsg"));
					DebugLog.log("中间件返回值：" + jsonObj.toString());
					callbackContext.success(jsonObj);
				} else {
					reportError(buildResult(-1, "调用失败"));
				}

			} else {
				reportError(buildResult(-1, "中间件返回失败"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportError(buildResult(-1, "调用失败"));
		}

	}
}
