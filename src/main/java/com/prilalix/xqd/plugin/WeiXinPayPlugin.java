/*
 * Starts OrderPaymentActivity for the "weixinpay" action, marked with source "weixinpay" and
 * request code 103. The activity must finish with result code 103 and a "response" extra. That
 * reply is passed to the page unchanged, and every other outcome is answered with -2.
 */
package com.prilalix.xqd.plugin;

import android.content.Intent;

import com.prilalix.xqd.orderpayment.OrderPaymentActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPayPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	/**
	 * Holds the argument of the last weixinpay call. It is sent as both the "json" and the
	 * "requestStr" extra.
	 */
	private String requestStr = "";

	private void startWeixinPay(String jsonStr) {

		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), OrderPaymentActivity.class);
		intent.putExtra("json", jsonStr);
		intent.putExtra("source", "weixinpay");
		intent.putExtra("requestStr", requestStr);
		cordova.startActivityForResult(this, intent, 103);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean rs = false;
		this.callbackContext = callbackContext;
		if ("weixinpay".equalsIgnoreCase(action)) {

			// Throws JSONException out of execute when no argument is given.
			requestStr = args.getString(0);
			startWeixinPay(requestStr);
			rs = true;
		}
		return rs;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only result code 103 counts as success; the request code is not checked.
		switch (resultCode) {
		case 103:
			String response = intent.getStringExtra("response");
			try {
				JSONObject jsonObj = new JSONObject(response);
				// Unlike OrderPaymentPlugin, no "_code" or "_message" fields are added.
				callbackContext.success(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
				callbackContext.error(-2);
			}
			break;
		default:
			callbackContext.error(-2);
			break;
		}
	}

}
