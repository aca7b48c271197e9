/*
 * Opens OrderPaymentActivity with the page's JSON argument and returns its reply to the page. The
 * reply is accepted only when the activity finishes with result code 102 and supplies a "response"
 * extra. Its "rescode" and "resmsg" values are then copied into "_code" and "_message". Every
 * other outcome reports -2.
 */
package com.prilalix.xqd.plugin;

import android.content.Intent;

import com.prilalix.xqd.orderpayment.OrderPaymentActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	/**
	 * -2 is the only error value this plugin reports.
	 */
	private final int errorCode = -2;
	private void sendError() {
		callbackContext.error(errorCode);
	}
	
	private void startPayment(String jsonStr) {

		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), OrderPaymentActivity.class);
		intent.putExtra("json", jsonStr);
		// 102 is the request code; onActivityResult checks the result code instead.
		cordova.startActivityForResult(this, intent, 102);
	}
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean rs = false;
		this.callbackContext = callbackContext;
		if ("orderPayment".equalsIgnoreCase(action)) {
			// With no argument the call is still handled, and returns true, but is answered with
			// -2.
			if(args.length() > 0) {
				startPayment(args.getString(0));				
			}
			else {

				sendError();
			}
			rs = true;
		}
		return rs;
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The activity must set its result code to 102. Other codes, including a cancelled finish,
		// reach the default branch, which does not read the intent.
		switch (resultCode) {
		case 102:
			String response = intent.getStringExtra("response");
			try {
				JSONObject jsonObj = new JSONObject(response);
				// A reply without "rescode" or "resmsg" throws here and is answered with -2.
				jsonObj.put("_code", jsonObj.getString("rescode"));
				jsonObj.put("_message", jsonObj.getString("resmsg"));
				callbackContext.success(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
				sendError();
			}
			break;
		 default:
			 sendError();
			break;
		} 
	}

}
