/*
 * Takes a JSON request from the launch URI's "params" query parameter. Pay and query modules are
 * forwarded to QDPayPluginActivity, and its answer goes back to the caller. module and session_id
 * are kept in fields so onActivityResult can echo them in a "qdresponse" JSON extra with the
 * plug-in's "response" string. Any other input finishes at once with RESULT_CANCELED.
 */
package com.prilalix.xqd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilalix.qdpayplugin.QDPayPluginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QDServerActivity extends Activity {
	private String module = "";// 模块
	private String sessionId = "";// 会话
	private JSONObject additionInfo = null;
	/**
	 * Guards the check-and-set of requestInFlight so only one plug-in request starts.
	 */
	byte[] lock = new byte[] { 1, 2 };
	/**
	 * True from starting the plug-in until its result arrives; onCreate also uses it to decide
	 * whether to finish immediately.
	 */
	private boolean requestInFlight = false;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		this.requestInFlight = false;
		// 1001 matches the request code passed to startActivityForResult in onCreate.
		if (requestCode == 1001) {
			// A plug-in that finished without a result (e.g. cancelled) gives no intent; the caller
			// is still answered, without res_addition_info.
			if (data == null) {
				data = new Intent();
			}
			String resAddInfo = data.getStringExtra("response");
			JSONObject response = null;
			try {
				response = new JSONObject();
				response.put("module", module);
				response.put("session_id", sessionId);
				response.put("res_addition_info", resAddInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.putExtra("qdresponse", response.toString());
			// The plug-in's own result code is passed through to the caller.
			this.setResult(resultCode, data);
			this.finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent data = this.getIntent();
		try {
			// A null URI throws here and falls to the outer catch, which answers RESULT_CANCELED.
			String params = data.getData().getQueryParameter("params");
			if (params != null) {
				JSONObject paramsJson = new JSONObject(params);
				String module = paramsJson.getString("module");
				this.module = module;
				// optString yields "" when session_id is absent, while a missing module throws in
				// getString.
				this.sessionId = paramsJson.optString("session_id");
				if ("pay".equalsIgnoreCase(module)
						|| "query".equalsIgnoreCase(module)) {
					// 取出关键字addition_info
					additionInfo = paramsJson.getJSONObject("addition_info");
					Intent request = new Intent(this,
							QDPayPluginActivity.class);
					try {
						// 控制打开界面时快速连续操作问题
						synchronized (lock) {
							if (!requestInFlight) {
								requestInFlight = true;
								JSONObject requestJo = new JSONObject();
								// The module is lowercased for the action, so "Pay" becomes
								// "qd_pay".
								requestJo.put("action", "qd_" + module.toLowerCase());
								requestJo.put("reqParam", additionInfo);
								request.putExtra("request", requestJo.toString());
								this.startActivityForResult(request, 1001);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Resetting the flag lets the check below finish the activity as
						// cancelled.
						requestInFlight = false;
					}
				}
			}
			// No plug-in was started (no params, or a module other than pay and query), so the
			// caller is answered as for a bad request.
			if (!requestInFlight) {
				this.setResult(Activity.RESULT_CANCELED, data);
				this.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.setResult(Activity.RESULT_CANCELED, data);
			this.finish();
		}
		super.onCreate(savedInstanceState);
	}

}
