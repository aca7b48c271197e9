/*
 * Drives the public-utility bill flow. "startPublicPay" validates the user fields and a pay type
 * of 1 to 3, stores them in fields, shows a loading dialog and starts FetchBillThread. That thread
 * queries PublicPayService and passes the parsed reply to handleResponse. A result of "1" groups
 * the companies by city and opens PublicPayActivity; other results are reported as errors.
 * FetchBillThread, PublicPayHandler and RetryListener share payType, serviceType, errorMessage,
 * failCode and callbackContext through package-private fields. PublicPayActivity's result code
 * decides the final answer: 88 means success, 100 means -1, and anything else means -2.
 */
package com.prilalix.xqd.plugin;

import android.content.Intent;
import android.os.Handler;

import com.prilalix.service.PublicPayService;
import com.prilalix.xqd.publicpay.PublicPayActivity;
import com.prilalix.xqd.publicpay.tools.LoadingDialog;
import com.prilalix.xqd.publicpay.tools.PublicPayIntent;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPayPlugin extends CordovaPlugin{

	/**
	 * The generic failure value, used by reportFailure and for unknown activity result codes.
	 */
	private static final int errorCode = -2;
	private String userId;
	private String userTicket;
	private String userName;
	/**
	 * Changed only when pay_type passes the 1 to 3 check in execute; otherwise the previous value
	 * stays.
	 */
	int payType;
	private LoadingDialog loadingDialog;
	private String payTypeStr;
	private String listSn;
	// 重试对话框中显示的错误信息
	String errorMessage;
	CallbackContext callbackContext;
	/**
	 * Sent by FetchBillThread when the reply cannot be read, and by RetryListener on cancel.
	 */
	int failCode = errorCode;
	String serviceType = "";
	/**
	 * Created with the plugin, so it posts to the looper of the thread that constructs the plugin.
	 */
	Handler handler = new PublicPayHandler(this);
	/**
	 * Values outside 1 to 3 give an empty name.
	 */
	public static final String getPayTypeName(int payType) {

		String name = "";
		switch (payType) {

		case 1:
			name = "水费";
			break;
		case 2:
			name = "电费";
			break;
		case 3:
			name = "燃气费";
			break;
		default:
			break;
		}

		return name;
	}
	
	/**
	 * The callback is answered before the dialog is closed.
	 */
	private void reportFailure() {
		
		callbackContext.error(errorCode);
		dismissLoading();
	}
	
	/**
	 * The first entry for a city becomes that city's object, with a "companys" array added. Later
	 * entries for the same city only add a company. For example, entries A and B in city X and C
	 * in city Y give two cities: A with [A', B'] and C with [C']. The output order comes from the
	 * Hashtable, not from the input.
	 */
	private JSONArray groupByCity(JSONObject jsonObject) throws JSONException {
		
		
		JSONArray paymentArray = jsonObject.getJSONArray("水电燃气列表");
		JSONArray citysArray = new JSONArray();
		Hashtable cityHashtable = new Hashtable();//各城市
		
		for (int i = 0; i < paymentArray.length(); i++) {
			JSONObject paymentJSON = paymentArray.getJSONObject(i);

			
			String cityName = paymentJSON.getString("cityname");		
			JSONObject cityObject;
			JSONArray companysArray;
			JSONObject companyObject;
			if (cityHashtable.containsKey(cityName)) {
				cityObject = (JSONObject) cityHashtable.get(cityName);//有，取出
				companysArray = cityObject.getJSONArray("companys");				
				companysArray.put(buildCompany(paymentJSON));
				
			}else {

				companyObject = buildCompany(paymentJSON);			
				companysArray = new JSONArray();
				companysArray.put(companyObject);
				paymentJSON.put("companys", companysArray);
				cityHashtable.put(cityName, paymentJSON);
				
			}		
		}
		Enumeration enumeration = cityHashtable.keys();
		while (enumeration.hasMoreElements()) {
			
			citysArray.put(cityHashtable.get(enumeration.nextElement()));
		}	
		
		return citysArray;
	}
	final void startRequest() {
		
		new FetchBillThread(this).start();
	}
	
	/**
	 * getString throws when any listed field is missing, so one incomplete entry fails the whole
	 * reply. "gid" is copied with get, so its JSON type is kept.
	 */
	private JSONObject buildCompany(JSONObject paymentJSON) throws JSONException	{
		
		JSONObject object = new JSONObject();
		object.put("filed1", paymentJSON.getString("filed1"));
		object.put("companyname", paymentJSON.getString("companyname"));
		object.put("companyid", paymentJSON.getString("companyid"));
		object.put("companydesc", paymentJSON.getString("companydesc"));
		object.put("filed1desc", paymentJSON.getString("filed1desc"));
		object.put("remark", paymentJSON.getString("remark"));
		object.put("tip", paymentJSON.getString("tip"));
		
		object.put("gid", paymentJSON.get("gid"));

		return object;
	}
	
	/**
	 * The dialog is created once and reused. An exception during creation is only printed.
	 */
	private void showLoading() {
		
		if (loadingDialog == null) {
			
			try {
			loadingDialog = new LoadingDialog(cordova.getActivity());
			loadingDialog.setMessage("加载中,请稍候...");
			loadingDialog.show();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			loadingDialog.show();
		}
	}
	
	void dismissLoading() {
		
		if (loadingDialog != null) {

			loadingDialog.dismiss();
			
		}
	}
	
	/**
	 * Called on FetchBillThread, not on the thread that called execute.
	 */
	public void handleResponse(JSONObject jsonObject) {
		
		dismissLoading();
		try {
			String errorCodeStr = jsonObject.getString("结果");
			if ("1".equalsIgnoreCase(errorCodeStr)) {

				JSONArray citysArray = groupByCity(jsonObject);
				Intent intent = new PublicPayIntent(userId, userTicket,
						payType, userName,payTypeStr,listSn);

				intent.setClass(cordova.getActivity(), PublicPayActivity.class);
				intent.putExtra("citys", citysArray.toString());
				intent.putExtra("btnText", getPayTypeName(payType) + "业务介绍");
				// Ensures onActivityResult below receives PublicPayActivity's result for request
				// code 0.
				cordova.setActivityResultCallback(this);
				cordova.startActivityForResult(this, intent, 0);

				
			}else if ("-1".equalsIgnoreCase(errorCodeStr)) {
				
				PublicPayService.handleFailure(cordova.getActivity(), serviceType);
				
				callbackContext.error(-1);
			}else {
				

				// Any other numeric result is passed on as the error code. A non-numeric result
				// throws NumberFormatException, which is not caught here and reaches
				// FetchBillThread's handler, which reports failCode.
				callbackContext.error(Integer.parseInt(errorCodeStr));
			}
			
		}  catch (JSONException e) {
			
			PublicPayService.handleFailure(cordova.getActivity(), serviceType);
			e.printStackTrace();
			// A reply without 结果 or a company field is answered as a failure.
			reportFailure();
		}	
	}

	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		
		boolean rs = true;
		
		// Shown for every action, before the action is checked; another action closes it again.
		showLoading();
		
		if ("startPublicPay".equals(action) ) {

			// Shadows the static field; 1 means reject. For example, pay_type 4 or an empty
			// argument list keeps it at 1 and calls reportFailure.
			int errorCode = 1;
			if (args.length() > 0) {

				JSONObject jsonObject = args.getJSONObject(0);
				if (jsonObject.has("user_id") && jsonObject.has("user_ticket") && jsonObject.has("pay_type") && jsonObject.has("user_name")) {
					
					userId = jsonObject.getString("user_id");
					userTicket = jsonObject.getString("user_ticket");
					userName = jsonObject.getString("user_name");
					if (jsonObject.has("listSn")){
						listSn = jsonObject.getString("listSn");
					}
					if (jsonObject.has("payType")){
						payTypeStr = jsonObject.getString("payType");
					}
					// A non-numeric pay_type throws a JSONException out of execute, and the
					// loading dialog stays open.
					int payTypeTemp = jsonObject.getInt("pay_type");
					
					if (payTypeTemp > 0 && payTypeTemp < 4) {
						
						payType = payTypeTemp;
						errorCode = 0;
					}
				}else {
					errorCode = 1;
				}
			}
			if (errorCode == 1) {
				
				reportFailure();
			}else {

				startRequest();
			}
		}else {
			// Unknown actions return false; the dialog shown above is closed again.
			rs = false;
			dismissLoading();
		}	
		return rs;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on the result code, not the request code. On code 88, invalid "result_json_str"
		// is only printed.
		switch (resultCode) {
		case 88:
			
			try {
				JSONObject jsonObject = new JSONObject(intent.getStringExtra("result_json_str"));
				callbackContext.success(jsonObject);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 100://失败时传递的值
			callbackContext.error(-1);
			break;
		default:
			// Here errorCode is the static field, -2.
			callbackContext.error(errorCode);
			break;
		}
	}
}
