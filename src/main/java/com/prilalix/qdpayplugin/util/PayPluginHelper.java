/*
 * Turns a client app's JSON request into a bean for its action, stores that bean on the shared
 * QDPayPluginApp.app object, and later turns the stored bean into name/value rows for the screen.
 * It also reads and writes terminal key pairs and driver-type rows through the activity's
 * DbManager. handleRequest is the entry point: it reads "action", sets a request-type code, and
 * hands the inner "reqParam" JSON to a parser. The consume, transfer and repayment parsers then
 * call parseRequestExtras, which updates shared lists and messages and applies display-flag bits.
 * buildRequestDisplayList switches on the stored request-type code, so it only has content after
 * handleRequest has run. Most methods reach QDPayPluginActivity.instance or QDPayPluginApp.app, so
 * those objects must already exist.
 */
package com.prilalix.qdpayplugin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.model.DeviceNumberBean;
import com.prilalix.qdpayplugin.model.NameValue;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.model.QueryBean;
import com.prilalix.qdpayplugin.db.DbManager;
import com.prilalix.xqd.R;
import com.prilalix.util.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付插件辅助方法
 */
@SuppressLint("NewApi")
public class PayPluginHelper {

	/**
	 * Driver versions accepted for a terminal whose driver_type row says "t". selectDriverVersion
	 * picks from this list.
	 */
	private static int[] tDriverTypes = {26};
	/**
	 * Driver versions accepted for an "o" terminal. selectDriverVersion keeps the first of these
	 * that appears in the database, taking database versions from highest to lowest.
	 */
	private static int[] oDriverTypes = {14,13};

	/**
	 * Set by selectDriverVersion to the highest matching driver version, or -1 when nothing
	 * matched. It is reset on every call.
	 */
	public static int matchedDriverVersion = -1;

	/**
	 * 辅助方法:根据当前终端编号查询本地数据库中是否存有相关密钥
	 * 
	 * @return -1尚无匹配的密钥,其它为匹配的索引(尚无已绑定编号时为0)
	 */
	public static int findReqNoIndex() {
		// 判断终端编号是否存在;判断具体的索引值
		int index = 0;
		// The returned index follows the cursor's row order. With no stored rows the result is 0,
		// so 0 means both "first match" and "nothing bound yet". Example: rows [A, B] with elfin
		// code B give 1; rows [A] with elfin code C give -1.
		DbManager db = QDPayPluginActivity.instance.getDbAdapter();
		List<String> reqNoList = new ArrayList<String>();
		// Only one column is requested, so the value is read by position 0.
		Cursor c = db.queryColumns("num_secret_key", "usereqno");
		// 从num_secret_key表中，获取所有usereqno列数据。
		while (c.moveToNext()) {
			reqNoList.add(c.getString(0));
		}
		// The cursor is closed before the comparison loop, so the list is the only copy of the
		// rows.
		c.close();
		if (!reqNoList.isEmpty()) {
			String elfinCode = QDPayPluginActivity.instance.getElfinCode();
			for (int i = 0; i < reqNoList.size(); i++) {
				// 遍列已绑定的终端编号，获取下标
				if (elfinCode.equals(reqNoList.get(i))) {
					return i;
				}
			}
			// Reached only when rows exist but none equals the current elfin code.
			index = -1;
		}
		return index;
	}

	/**
	 * 辅助方法:获得终端类型以及支持的最高司令版本号
	 * 
	 * @param eqCode
	 *            机具签名前2位,即终端类型
	 * @param db
	 *            数据库管理接口
	 * @return 0表示是o终端,1表示t终端,-1表示未找到
	 */
	public static int selectDriverVersion(String eqCode, DbManager db) {
		// -1 stays the result unless the first driver_type row says "o" or "t" and a version match
		// is also found.
		int flag = -1;
		// Reset first so a match from an earlier call cannot survive a call that finds nothing.
		matchedDriverVersion = -1;
		// 查询终端类型;o或者t
		String eqType = eqCode.substring(0, 2);
		int[] typeList = null;
		// Only the first matching row's drivertype value decides between "o" and "t", compared
		// without regard to case.
		Cursor c = db.query("driver_type", "drivertype", driverTypeWhere(eqType));
		if (c != null && c.moveToNext()) {
			String driverType = c.getString(0);
			if ("o".equalsIgnoreCase(driverType)) {
				flag = 0;
				typeList = oDriverTypes;
			} else if ("t".equalsIgnoreCase(driverType)) {
				flag = 1;
				typeList = tDriverTypes;
			}
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
		}
		// 查询最高支持的司令版本号
		List<Integer> driverTypeList = new ArrayList<Integer>();
		// A second query over the same type and app version collects every driverversion. Each
		// value must parse as an int, or NumberFormatException is thrown.
		Cursor cDriverType = db.query("driver_type", "*", driverTypeWhere(eqType));
		while (cDriverType.moveToNext()) {
			int colIndex = cDriverType.getColumnIndex("driverversion");
			int driverVersion = Integer.parseInt(cDriverType
					.getString(colIndex));
			driverTypeList.add(driverVersion);
		}
		cDriverType.close();
		// Sorting from high to low makes the first hit the highest supported version. Example:
		// stored [13, 20, 14] for an "o" terminal become [20, 14, 13]; 20 is not in {14, 13}, 14
		// is, so matchedDriverVersion becomes 14 and the method returns 0.
		driverTypeList = sortDescending(driverTypeList);
		boolean isFound = false;
		for (int i = 0; i < driverTypeList.size(); i++) {
			for (int j = 0; j < typeList.length; j++) {
				// The Integer from the list is unboxed against the int, so this compares values,
				// not references.
				if (driverTypeList.get(i) == typeList[j]) {
					matchedDriverVersion = driverTypeList.get(i);
					isFound = true;
					break;
				}
			}
			if (isFound) {
				break;
			}
		}
		// With no match, rows whose app_version differs from the current one are deleted, and the
		// result is forced to -1 even when the type was "o" or "t".
		if (matchedDriverVersion == -1) {
			db.deleteRows("driver_type", "app_version != ?",
					new String[] { QDPayPluginApp.app.getAppVersion() });
			flag = -1;
		}
		return flag;
	}

	/**
	 * 按终端类型和当前应用版本构建driver_type表的查询条件
	 * 
	 * @param eqType
	 *            终端类型
	 * @return 查询条件
	 */
	private static String driverTypeWhere(String eqType) {
		// Both values pass through sqlEscapeString, which wraps each in quotes and escapes it. As
		// a result, every driver_type lookup here is limited to rows of the running app version.
		return "type=" + DatabaseUtils.sqlEscapeString(eqType)
				+ " and app_version="
				+ DatabaseUtils.sqlEscapeString(QDPayPluginApp.app.getAppVersion());
	}

	/**
	 * 获取设备信息
	 * 
	 * @param activity
	 *            上下文环境
	 * @return 将设备信息转换成字符串格式<br/>
	 *         model=...|device=...|imsi=...|width=...|height=...|blue_mac=...|wifi_mac=...
	 */
	public static String buildDeviceInfo(Activity activity) {
		// A null activity yields an empty string, not a string of empty fields.
		String deviceInfo = "";
		if (activity == null) {
			return deviceInfo;
		}
		String model = ""; // 型号
		String device = ""; // 设备号
		String imsi = ""; // imsi
		String width = ""; // 屏幕宽
		String height = ""; // 屏幕高
		String blue_mac = ""; // 蓝牙mac地址
		String wifi_mac = ""; // WIFI mac地址
		// Any failure stops collection at that step. Fields read before it keep their values, the
		// rest stay "", and the string is still built.
		try {
			// Android专有类Build-获取手机型号
			model = Build.MODEL;
			device = Build.DEVICE;
			// Android特有类,获取屏幕的分辨率
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Width and height come from the default display in pixels and are turned into strings
			// by concatenation.
			width = display.getWidth() + "";
			height = display.getHeight() + "";
			// imsi
			imsi = DebugLog.getImsi(activity);
			// blue_mac
			blue_mac = DebugLog.getBluetoothMac(activity);
			// wifi_mac
			wifi_mac = DebugLog.getWifiMac(activity);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Example shape: "model=X|device=Y|imsi=|width=1080|height=1920|blue_mac=…|wifi_mac=…".
		// Field order is fixed, and empty fields stay as empty text.
		deviceInfo = "model=" + model + "|device=" + device + "|imsi=" + imsi
				+ "|width=" + width + "|height=" + height + "|blue_mac="
				+ blue_mac + "|wifi_mac=" + wifi_mac;
		return deviceInfo;
	}

	/**
	 * 银行卡号脱敏,保留前6位和后4位
	 * 
	 * @param src
	 *            银行卡号
	 * @param before
	 *            未使用
	 * @param after
	 *            未使用
	 * @return 脱敏后的银行卡号,长度不超过6位时返回空字符串
	 */
	public static String maskCardNumber(String src, int before, int after) {
		// A null input returns "", the same as a too-short one.
		String result = "";
		if (src == null) {
			return result;
		}
		int len = src.length();
		// Any length of 6 or less returns "". Longer values keep the first 6 and last 4 characters
		// with six asterisks between them. Example: "6222021234567890" becomes "622202******7890".
		if (len <= 6 || len <= 4) {
			return result;
		}

		StringBuilder sb = new StringBuilder();
		if (src != null) {
			String sub = src.substring(0, 6);
			sb.append(sub);
			sb.append("******");
			sub = src.substring(src.length() - 4, src.length());
			sb.append(sub);
		}

		result = sb.toString();
		return result;
	}

	/**
	 * 获取Manifest中meta-data的字符串
	 * 
	 * @param key
	 *            字符串名称
	 * @param context
	 *            上下文环境
	 * @return 字符串
	 */
	public static String getMetaDataString(String key, Context context) {
		// Returns "" when the key is absent or when any exception is thrown, such as a
		// package-name lookup failure or missing meta-data. Callers cannot tell "missing" from a
		// stored empty string.
		String value = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			value = metaData.getString(key);
		} catch (Exception e) {
		}

		return value == null ? "" : value;
	}

	/**
	 * 获取JSONObject中的字段
	 * 
	 * @param jsonObj
	 *            JSON对象
	 * @param key
	 *            键
	 * @return 值
	 */
	public static String getJsonString(JSONObject jsonObj, String key) {
		String value = "";
		// The key is lowercased before lookup, so "appSign" searches for "appsign". Only lowercase
		// JSON keys are ever found.
		key = key.toLowerCase();
		try {
			if (jsonObj.has(key)) {
				// getString also turns non-string values such as numbers into text. An absent key
				// skips the lookup and keeps "".
				value = jsonObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 增加针对JSON数据的日志
			System.out.println("key::" + key + "  json:" + jsonObj.toString());
		}
		return value;
	}

	/**
	 * 将int型数组转换为json语法字符串
	 * 
	 * @param arr
	 *            int型数组
	 * @return JSON数组字符串,数组为null时返回空字符串
	 */
	public static String intArrayToJson(int[] arr) {
		String out = "";
		if (arr == null) {
			return out;
		}
		// Each int is appended in order. Example: {1, 2} becomes "[1,2]", and an empty array
		// becomes "[]".
		JSONArray jsonArr = new JSONArray();
		for (int i = 0; i < arr.length; i++) {
			jsonArr.put(arr[i]);
		}
		out = jsonArr.toString();
		return out;
	}

	/**
	 * 从数据库获取已绑定的终端编号，如果没有，使用本次输入的编号
	 * 
	 * @param db
	 * @return
	 */
	public static List<String> getReqNoList(DbManager db) {
		// 从数据库num_secret_key表中获取已绑定的终端编号
		List<String> reqNoList = new ArrayList<String>();
		// The column is read by name here, unlike findReqNoIndex, which reads it by position.
		Cursor c = db.queryColumns("num_secret_key", "usereqno");
		// 从num_secret_key表中，获取所有usereqno列数据。
		while (c.moveToNext()) {
			reqNoList.add(c.getString(c.getColumnIndex("usereqno")));
		}
		c.close();
		// The fallback means the returned list always has at least one element.
		if (reqNoList.isEmpty()) {
			// 尚无已绑定编号时使用本次输入的编号
			reqNoList.add(QDPayPluginApp.app.getInputNumTemp());
		}
		return reqNoList;
	}

	/**
	 * 整型降序排序
	 * 
	 * @param list
	 * @return
	 */
	public static List<Integer> sortDescending(List<Integer> list) {
		// The list is sorted in place and the same object is returned, so the caller's list is
		// reordered. Null elements would throw.
		Collections.sort(list);
		Collections.reverse(list);
		for (int i = 0; i < list.size(); i++) {
		}
		return list;
	}

	/**
	 * 字符串升序排序(刷卡器型号列表)
	 * 
	 * @param list
	 * @return
	 */
	public static List sortItems(List list) {
		// Uses natural ordering in place. The elements must be mutually Comparable, or
		// ClassCastException is thrown.
		Collections.sort(list);
		return list;
	}

	/**
	 * 根据位图设置字段是否显示
	 * 
	 * @param value
	 *            位图,每一位为1时不显示对应字段
	 */
	private static void applyDisplayFlags(int value) {
		// 字段是否显示

		// 第一位 1不显示支付账号
		QDPayPluginApp.app.setShowInputPhoneNo(true);
		// Each of the four settings is first set back to shown, then hidden if its bit is 1, so
		// settings from an earlier request do not carry over. Bits above the fourth are ignored.
		// Example: value 5 (binary 0101) hides the phone input and the payee name, and leaves
		// signature and amount shown.
		int flag = 1;
		if ((value & flag) >> 0 == 1) {
			QDPayPluginApp.app.setShowInputPhoneNo(false);
		}

		// 第二位 1不显示手写签名
		QDPayPluginApp.app.setShowUserSign(true);
		flag = 2;
		if ((value & flag) >> 1 == 1) {
			QDPayPluginApp.app.setShowUserSign(false);
		}

		// 第三位 1不显示商户名称
		QDPayPluginApp.app.setShowPayeeName(true);
		flag = 4;
		if ((value & flag) >> 2 == 1) {
			QDPayPluginApp.app.setShowPayeeName(false);
		}

		// 第四位 1不显示支付金额
		QDPayPluginApp.app.setShowPayAmount(true);
		flag = 8;
		if ((value & flag) >> 3 == 1) {
			QDPayPluginApp.app.setShowPayAmount(false);
		}
	}

	/**
	 * 请求处理方法
	 * @param context
	 * @param request
	 */
	public static void handleRequest(Context context, String request) throws JSONException {
		// The outer JSON must hold string-readable "action" and "reqParam" values. The inner
		// parameters are parsed again by each parser.
		JSONObject jo = new JSONObject(request);
		String action = jo.getString("action");
		String reqParam = jo.getString("reqParam");
		JSONObject subJo = new JSONObject(reqParam);
		// appSign is required; if it is missing, JSONException is thrown before any action is
		// handled.
		String appSign = subJo.getString("appSign");
		QDPayPluginApp.app.setAppSign(appSign);
		// Any value other than "是" is stored as "否", so the saved setting has only those two
		// forms. The preference key comes from a string resource.
		if (subJo.has("picAndUpload")) {
			String uploadPic = subJo.getString("picAndUpload");
			if (!"是".equals(uploadPic)) {
				uploadPic = "否";
			}
			DebugLog.putString(context,
					context.getString(R.string.upload_is_need), uploadPic);
		}

		// Actions are matched without regard to case. Each branch stores its request-type code
		// before parsing, so the code is already set if the parser throws.
		if ("qd_pay".equalsIgnoreCase(action)) {
			QDPayPluginApp.app.setClientReqType(601);

			// 消费请求
			OrderInfo paramBean = parseConsumeRequest(reqParam);
			QDPayPluginApp.app.setClientConsumeBean(paramBean);

		} else if ("qd_query".equalsIgnoreCase(action)) {
			QDPayPluginApp.app.setClientReqType(602);
			// 查询请求
			QueryBean paramBean = parseQueryRequest(reqParam);
			QDPayPluginApp.app.setClientQueryBean(paramBean);

		} else if ("qd_getCardNoAndEQDeviceNo".equalsIgnoreCase(action)) {
			QDPayPluginApp.app
					.setClientReqType(606);
			// 获取银行卡号
			NameValue paramBean = parseBankCardRequest(reqParam);
			QDPayPluginApp.app.setClientBankCardNumberBean(paramBean);

		} else if ("qd_transferv2".equalsIgnoreCase(action)) {
			QDPayPluginApp.app.setClientReqType(607);
			// 转账汇款
			ContractInfo paramBean = parseTransferRequest(reqParam);
			QDPayPluginApp.app.setClientTransferBean(paramBean);

		} else if ("qd_repaymentv2".equalsIgnoreCase(action)) {
			QDPayPluginApp.app.setClientReqType(608);
			// 信用卡还款
			ProfileInfo paramBean = parseRepaymentRequest(reqParam);
			QDPayPluginApp.app.setClientRepaymentBean(paramBean);

		} else if ("qd_devicenumber".equalsIgnoreCase(action)) {
			QDPayPluginApp.app
					.setClientReqType(609);
			// 获取设备号
			DeviceNumberBean paramBean = parseDeviceNumberRequest(reqParam);
			QDPayPluginApp.app.setClientDeviceNumberBean(paramBean);

		} else {
			// 不支持的请求处理
			QDPayPluginActivity.instance.sendUnsupportedResult(action);
		}
	}

	/**
	 * 调试日志方法(空实现)
	 * 
	 * @param msg
	 *            日志消息
	 */
	public static void logDebug(String msg) {
	}

	/**
	 * 调试日志方法(空实现)
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public static void logKeyValue(String key, String value) {
	}

	/**
	 * 存储/更新密钥
	 * 
	 * @param usereqno
	 * @param pub
	 * @param priv
	 */
	public static void saveKeyPair(String usereqno, String pub, String priv) {
		// If no row exists for usereqno, one is inserted. Otherwise both keys are replaced only
		// when neither new value is "", so an existing pair is not overwritten with empty keys.
		DbManager db = QDPayPluginActivity.instance.getDbAdapter();

		// The count query uses an escaped literal, while the update below binds usereqno as a
		// selection argument. Both match the same row.
		int count = db.countRows("num_secret_key", "usereqno="
				+ DatabaseUtils.sqlEscapeString(usereqno));
		if (count == 0) {
			{
				ContentValues cv = new ContentValues();
				cv.put("usereqno", usereqno);
				cv.put("publickey", pub);
				cv.put("privatekey", priv);
				db.insertRow("num_secret_key", cv);
			}
		} else {
			// 防止更新为空的公私密钥
			if (!"".equals(pub) && !"".equals(priv)) {
				ContentValues cv = new ContentValues();
				cv.put("publickey", pub);
				cv.put("privatekey", priv);
				db.updateRows("num_secret_key", cv, "usereqno=?",
						new String[] { usereqno });
			}
		}
	}

	/**
	 * 判断当前网络是否连接
	 * 
	 * @param context
	 *            上下文环境
	 * @return true-网络已连接 false-网络未连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns true as soon as any network reports CONNECTED. A missing service or network
		// array gives false.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return result;
		}
		NetworkInfo[] networkinfo = cm.getAllNetworkInfo();
		if (networkinfo == null) {
			return result;
		}
		for (int i = 0; i < networkinfo.length; i++) {
			if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取Manifest中meta-data的整型数字
	 * 
	 * @param key
	 *            字符串名称
	 * @param context
	 *            上下文环境
	 * @return 整型数字
	 */
	public static int getMetaDataInt(String key, Context context) {
		// Returns 0 for a missing key, missing meta-data or any exception, so a real value of 0
		// cannot be told apart from "absent".
		int value = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			value = metaData.getInt(key, 0);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 获取设备样式
	 * 
	 * @param eqCode
	 *            设备号
	 * @param db
	 *            数据库操作实例
	 * @return 设备样式为"2"时返回2,否则返回1
	 */
	public static int getDeviceStyle(String eqCode, DbManager db) {
		// Only the exact text "2" (case does not matter for digits) gives 2. No row, a null cursor
		// or any other value gives 1.
		int eqStyle = 1;
		String eqType = eqCode.substring(0, 2);
		Cursor c = db.query("driver_type", "eqstyle", driverTypeWhere(eqType));
		if (c != null && c.moveToNext()) {
			String type = c.getString(0);
			logDebug("设备样式:" + type);
			if ("2".equalsIgnoreCase(type)) {
				eqStyle = 2;
			}
			c.close();
		} else {
			if (c != null)
				c.close();
		}

		return eqStyle;
	}

	// ------------ start 转账汇款 -------------

	/**
	 * 解析转账汇款请求
	 * 
	 * @param request
	 * @return
	 * @throws JSONException
	 */
	public static ContractInfo parseTransferRequest(String request)
			throws JSONException {
		// Data is stored in ContractInfo setters whose names do not match the JSON keys; the
		// mapping below must be kept when reading the bean back. appSign, appOrderid, addInfo,
		// payeeNo, payeeName and payeeSign are required: a missing one throws JSONException, and
		// an empty payeeNo, payeeName or payeeSign throws IllegalArgumentException.
		logDebug(" 转账汇款: " + request);
		
		ContractInfo paramBean = new ContractInfo();

		JSONObject jo = new JSONObject(request);
		
		// 商户签名;
		String appSign = jo.getString("appSign");
		paramBean.setAppSign(appSign);
		
		// 订单;
		String appOrderid = jo.getString("appOrderid");
		paramBean.setContractName(appOrderid);

		// displayInfo
		if (jo.isNull("displayInfo")) {
			paramBean.setAttachments(null);
		} else {
			JSONArray displayInfo = jo.getJSONArray("displayInfo");
			paramBean.setAttachments(displayInfo);
		}
		
		// 业务类型;
		String addInfo = jo.getString("addInfo");
		paramBean.setStartDate(addInfo);
		
		// 校验标识;
		String payeeNo = jo.getString("payeeNo");
		if ("".equals(payeeNo)) {
			throw new IllegalArgumentException("argument payeeNo is empty");
		}
		paramBean.setContractNo(payeeNo);
		
		// 客户编号（用户账号）;
		String payeeName = jo.getString("payeeName");
		if ("".equals(payeeName)) {
			throw new IllegalArgumentException("argument payeeName is empty");
		}
		paramBean.setPartyA(payeeName);
		
		// 客户验证（客户密码）;
		String payeeSign = jo.getString("payeeSign");
		if ("".equals(payeeSign)) {
			throw new IllegalArgumentException("argument payeeSign is empty");
		}
		paramBean.setSignDate(payeeSign);
		
		// 转账金额;
		try {
			// A missing or non-numeric amount becomes "0". Otherwise the double's text is stored,
			// for example 100 becomes "100.0".
			double transferMoney = jo.getDouble("transferMoney");
			paramBean.setAmount(transferMoney + "");
		} catch (Exception e) {
			paramBean.setAmount("0");
		}
		
		// 交易金额（原订单金额）;
		try {
			double payMoney = jo.getDouble("payMoney");
			paramBean.setRate(payMoney + "");
		} catch (Exception e) {
			paramBean.setRate("0");
		}
		
		// 交易者绑定手机号;
		if (hasNonNullKey(jo, "payerPhone")) {
			String payerPhone = jo.getString("payerPhone");
			paramBean.setPartyB(payerPhone);
		} else {
			paramBean.setPartyB("");
		}
		
		// 出汇款方绑定手机号;
		if (hasNonNullKey(jo, "transferPayeePhone")) {
			String transferPayeePhone = jo.getString("transferPayeePhone");
			paramBean.setGuarantor(transferPayeePhone);
		} else {
			paramBean.setGuarantor("0");
		}
		
		// 转账方姓名;
		if (hasNonNullKey(jo, "transferPayeeName")) {
			String transferPayeeName = jo.getString("transferPayeeName");
			paramBean.setCurrency(transferPayeeName);
		} else {
			paramBean.setCurrency("");
		}
		
		// 转账方绑定银行卡号;
		if (hasNonNullKey(jo, "payeeCardno")) {
			String payeeCardno = jo.getString("payeeCardno");
			paramBean.setTerm(payeeCardno);
		} else {
			paramBean.setTerm("");
		}
		
		// 转账方卡所属银行;
		if (hasNonNullKey(jo, "payeeBankname")) {
			String payeeBankname = jo.getString("payeeBankname");
			paramBean.setSignerName(payeeBankname);
		} else {
			paramBean.setSignerName("");
		}
		
		// 汇款方姓名;
		if (hasNonNullKey(jo, "payerName")) {
			String payerName = jo.getString("payerName");
			paramBean.setPayerName(payerName);
		} else {
			paramBean.setPayerName("");
		}
		
		// 转账速度;
		if (hasNonNullKey(jo, "transferSpeed")) {
			String transferSpeed = jo.getString("transferSpeed");
			paramBean.setNotes(transferSpeed);
		} else {
			paramBean.setNotes("");
		}

		// The same request text is parsed again to refresh the shared card list, device list,
		// messages and display flags.
		parseRequestExtras(request);

		return paramBean;
	}

	/**
	 * 将字符串左侧补0至asoType长度,并在第asoType位(从右往左数)放置1
	 * 
	 * @param input
	 *            原字符串
	 * @param asoType
	 *            目标长度
	 * @return 补齐后的字符串
	 */
	public static String padString(String input, String asoType) {
		// asoType must parse as an int. Characters are filled from the left down to position 1,
		// and position asoType is always "1". Example: input "123", asoType "6" gives "100123". If
		// the input is longer, e.g. "12345" with "3", the marker takes the third position from the
		// right: "12145".
		int type = Integer.parseInt(asoType);
		// 增加首位1的长度考虑
		int inputLen = input.length();
		int targetLen = (inputLen > type) ? inputLen : type;
		StringBuffer result = new StringBuffer();
		for (int i = targetLen; i > 0; i--) {
			if (i == type) {
				result.append("1");
			} else if (i > inputLen) {
				result.append("0");
			} else {
				char c = input.charAt(inputLen - i);
				result.append(c);
			}
		}

		return result.toString();
	}

	// ------------ end 转账汇款

	/**
	 * 根据请求类型来构建显示信息
	 * 
	 * @return
	 */
	public static List<NameValuePair> buildRequestDisplayList() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// Only codes 601, 607 and 608 produce rows. Every other code, including 602, 606 and 609,
		// returns an empty list.
		switch (QDPayPluginApp.app.getClientReqType()) {
		case 601:
			list = buildConsumeDisplayList();
			break;
		case 607:
			list = buildTransferDisplayList();
			break;
		case 608:
			list = buildRepaymentDisplayList();
			break;
		default:

			break;
		}

		return list;
	}

	/**
	 * 过滤相同element的list. return 以set的方式返回list
	 * 
	 * @param list
	 * @return
	 */
	public static List removeDuplicates(List list) {
		// 去除重复项,不保证原有顺序
		if (null == list) {
			// A null list is returned as it is. Otherwise the same list is emptied and refilled
			// from a HashSet, so its order is not kept and it must allow clear and addAll.
			return list;
		} else {
			Set h = new HashSet(list);
			list.clear();
			list.addAll(h);
			return list;
		}
	}

	/**
	 * 判断JSON的Key是否存在,值是否不为空
	 * 
	 * @param jo
	 *            JSON对象
	 * @param key
	 *            关键字
	 * @return true有效 false无效
	 */
	private static boolean hasNonNullKey(JSONObject jo, String key) {

		// True only when the key exists and its value is not JSON null.
		return jo.has(key) && !jo.isNull(key);
	}

	/**
	 * 解析信用卡还款请求
	 * 
	 * @param request
	 * @return
	 * @throws JSONException
	 */
	public static ProfileInfo parseRepaymentRequest(String request) throws JSONException {
		// Fills ProfileInfo setters whose names do not match the JSON keys; the mapping must be
		// kept when reading the bean back. The required keys and empty-value checks are the same
		// as in the transfer parser.
		ProfileInfo paramBean = new ProfileInfo();

		logDebug(" 信用卡还款: " + request);

		JSONObject jo = new JSONObject(request);
		
		// 商户签名;
		String appSign = jo.getString("appSign");
		paramBean.setTitle(appSign);

		// 订单;
		String appOrderid = jo.getString("appOrderid");
		paramBean.setSubtitle(appOrderid);
		
		// 显示字段;
		if (jo.isNull("displayInfo")) {
			paramBean.setItems(null);
		} else {
			JSONArray displayInfo = jo.getJSONArray("displayInfo");
			paramBean.setItems(displayInfo);
		}
		
		// 业务类型;
		String addInfo = jo.getString("addInfo");
		paramBean.setCode(addInfo);

		// 校验标识;
		String payeeNo = jo.getString("payeeNo");
		if ("".equals(payeeNo)) {
			throw new IllegalArgumentException("argument payeeNo is empty");
		}
		paramBean.setName(payeeNo);

		// 客户编号（用户账号）;
		String payeeName = jo.getString("payeeName");
		if ("".equals(payeeName)) {
			throw new IllegalArgumentException("argument payeeName is empty");
		}
		paramBean.setAccount(payeeName);

		// 客户验证（客户密码）;
		String payeeSign = jo.getString("payeeSign");
		if ("".equals(payeeSign)) {
			throw new IllegalArgumentException("argument payeeSign is empty");
		}
		paramBean.setIdNumber(payeeSign);

		// 异步通知URL;
		if (hasNonNullKey(jo, "backUrl")) {
			paramBean.setAddress(jo.getString("backUrl"));
		} else {
			paramBean.setAddress("");
		}

		// 转账金额;
		if (hasNonNullKey(jo, "transferMoney")) {
			// Unlike the transfer parser, a present but non-numeric amount throws JSONException
			// instead of becoming "0". A missing or null amount gives "0".
			paramBean.setBankCode(jo.getDouble("transferMoney") + "");
		} else {
			paramBean.setBankCode("0");
		}

		// 交易金额（原订单金额）;
		if (hasNonNullKey(jo, "payMoney")) {
			paramBean.setValidDate(jo.getDouble("payMoney") + "");
		} else {
			paramBean.setValidDate("0");
		}

		// 交易者绑定手机号;
		if (hasNonNullKey(jo, "payerPhone")) {
			String payerPhone = jo.getString("payerPhone");
			paramBean.setPhone(payerPhone);
		} else {
			paramBean.setPhone("");
		}

		// 出汇款方绑定手机号;
		if (hasNonNullKey(jo, "transferPayeePhone")) {
			String transferPayeePhone = jo.getString("transferPayeePhone");
			paramBean.setCvn(transferPayeePhone);
		} else {
			// Defaults to "0" rather than "", as in the transfer parser.
			paramBean.setCvn("0");
		}

		// 转账方姓名;
		if (hasNonNullKey(jo, "transferPayeeName")) {
			String transferPayeeName = jo.getString("transferPayeeName");
			paramBean.setBankName(transferPayeeName);
		} else {
			paramBean.setBankName("");
		}

		// 转账方绑定银行卡号;
		if (hasNonNullKey(jo, "payeeCardno")) {
			String payeeCardno = jo.getString("payeeCardno");
			paramBean.setCardNo(payeeCardno);
		} else {
			paramBean.setCardNo("");
		}

		// 转账方卡所属银行;
		if (hasNonNullKey(jo, "payeeBankname")) {
			String payeeBankname = jo.getString("payeeBankname");
			paramBean.setCity(payeeBankname);
		} else {
			paramBean.setCity("");
		}

		// 汇款方姓名;
		if (hasNonNullKey(jo, "payerName")) {
			String payerName = jo.getString("payerName");
			paramBean.setProvince(payerName);
		} else {
			paramBean.setProvince("");
		}

		// 转账速度;
		if (hasNonNullKey(jo, "transferSpeed")) {
			String transferSpeed = jo.getString("transferSpeed");
			paramBean.setPostcode(transferSpeed);
		} else {
			paramBean.setPostcode("");
		}

		// Refreshes the shared extras from the same request text, as the other payment parsers do.
		parseRequestExtras(request);

		return paramBean;
	}

	/**
	 * 根据二级分类请求类型来构建显示list(消费)
	 * 
	 * @return
	 */
	public static List<NameValuePair> buildConsumeDisplayList() {

		// Rows are added in a fixed order: payee name and amount (each only if its display flag
		// allows), the order number if not empty, then at most two displayInfo entries. A null
		// bean gives an empty list.
		int maxCount = 2;
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		OrderInfo payBean = QDPayPluginApp.app.getClientConsumeBean();

		if (payBean != null) {
			// payplugin_user_name
			if (QDPayPluginApp.app.isShowPayeeName()) {
				list.add(new BasicNameValuePair(
						QDPayPluginActivity.instance
								.getStringById(R.string.payplugin_user_name),
						payBean.getPayeeName()));
			}
			// payplugin_amount_transaction
			if (QDPayPluginApp.app.isShowPayAmount()) {
				// The amount comes from the activity, not the bean. It is shown with two decimals,
				// for example "12.5" becomes "12.50 元".
				String amount = QDPayPluginActivity.instance.getAmount();
				amount = formatAmount(amount);
				list.add(new BasicNameValuePair(
						QDPayPluginActivity.instance
								.getStringById(R.string.payplugin_amount_transaction),
						amount + " 元"));
			}
			// payplugin_order_transaction
			String orderNo = payBean.getAppOrderid();
			if (!"".equals(orderNo)) {
				list.add(new BasicNameValuePair(QDPayPluginActivity.instance
						.getStringById(R.string.payplugin_order_transaction),
						orderNo));
			}
			// add displayInfo to screen 最多截取前两条
			JSONArray displayInfo = payBean.getDisplayInfo();
			if (displayInfo != null) {
				try {
					int count = displayInfo.length();
					if (count > maxCount) {
						count = maxCount;
					}
					for (int i = 0; i < count; i++) {
						// Each element must be an object with "title" and "content". A missing key
						// ends the loop through the caught JSONException, and rows added before it
						// are kept.
						JSONObject jo = (JSONObject) displayInfo.get(i);
						String key = jo.getString("title");
						String value = jo.getString("content");
						if (!"".equals(key) && !"".equals(value)) {
							// Two spaces are appended to the title, and entries with an empty
							// title or content are skipped without counting against the limit's
							// slots beyond the first two elements.
							list.add(new BasicNameValuePair(key + "  ", value));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * 根据二级分类请求类型来构建显示list(转账汇款)
	 * 
	 * @return
	 */
	public static List<NameValuePair> buildTransferDisplayList() {

		int maxCount = 2;
		ContractInfo payBean = QDPayPluginApp.app.getClientTransferBean();
		
		// The amount is the payMoney text stored by the transfer parser and is shown without
		// formatting, for example "100.0 元".
		String amount = "0";
		if (payBean != null && (payBean.getRate() != null)) {
			amount = payBean.getRate();
		}

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// payplugin_user_name
		if (QDPayPluginApp.app.isShowPayeeName()) {
			// 用户姓名
		}

		// payplugin_amount_transaction
		if (QDPayPluginApp.app.isShowPayAmount()) {
			// This row is added before the null-bean check, so a missing bean still yields a "0 元"
			// row when amounts are shown.
			list.add(new BasicNameValuePair(QDPayPluginActivity.instance
					.getStringById(R.string.payplugin_amount_transaction),
					amount + " 元"));
		}

		if (payBean == null) {
			return list;
		}
		// payplugin_order_transaction
		String orderNo = payBean.getContractName();
		if (!"".equals(orderNo)) {
			list.add(new BasicNameValuePair(QDPayPluginActivity.instance
					.getStringById(R.string.payplugin_order_transaction),
					orderNo));
		}
		
		// add displayInfo to screen 最多截取前两条
		JSONArray displayInfo = payBean.getAttachments();
		if (displayInfo != null) {
			try {
				int count = displayInfo.length();
				if (count > maxCount) {
					count = maxCount;
				}
				for (int i = 0; i < count; i++) {
					JSONObject jo = (JSONObject) displayInfo.get(i);
					String key = jo.getString("title");
					String value = jo.getString("content");
					if (!"".equals(key) && !"".equals(value)) {
						list.add(new BasicNameValuePair(key + "  ", value));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 根据终端编号从数据库获取公钥和私钥
	 * 
	 * @param usereqno
	 *            终端编号
	 * @return 非空的公钥、私钥
	 */
	public static List<String> getKeyPair(String usereqno) {
		// Reads only the first matching row. Empty keys are left out, so the list holds 0, 1 or 2
		// values. With one value, its position does not show whether it is the public or private
		// key.
		List<String> keyList = new ArrayList<String>();
		Cursor c = QDPayPluginActivity.instance.getDbAdapter().query(
				"num_secret_key", "*",
				"usereqno=" + DatabaseUtils.sqlEscapeString(usereqno));
		if (c.moveToFirst()) {
			String pub = c.getString(c.getColumnIndex("publickey"));
			if (!"".equals(pub)) {
				keyList.add(pub);
			}
			String priv = c.getString(c.getColumnIndex("privatekey"));
			if (!"".equals(priv)) {
				keyList.add(priv);
			}
		}
		c.close();
		return keyList;
	}

	/**
	 * 根据二级分类请求类型来构建显示list(信用卡还款)
	 * 
	 * @return
	 */
	public static List<NameValuePair> buildRepaymentDisplayList() {

		int maxCount = 2;
		ProfileInfo payBean = QDPayPluginApp.app.getClientRepaymentBean();

		String amount = "0";
		// Uses "0" when the bean or its value is null. The value is shown as stored, not run
		// through formatAmount.
		if (payBean != null && (payBean.getPayMoney() != null)) {
			amount = payBean.getPayMoney();
		}

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// payplugin_amount_transaction
		if (QDPayPluginApp.app.isShowPayAmount()) {
			// As in the transfer list, the amount row comes before the null-bean return.
			list.add(new BasicNameValuePair(QDPayPluginActivity.instance
					.getStringById(R.string.payplugin_amount_transaction),
					amount + " 元"));
		}

		if (payBean == null) {
			return list;
		}
		// payplugin_order_transaction
		String orderNo = payBean.getSubtitle();
		if (!"".equals(orderNo)) {
			list.add(new BasicNameValuePair(QDPayPluginActivity.instance
					.getStringById(R.string.payplugin_order_transaction),
					orderNo));
		}

		// add displayInfo to screen 最多截取前两条
		JSONArray displayInfo = payBean.getItems();
		if (displayInfo != null) {
			try {
				int count = displayInfo.length();
				if (count > maxCount) {
					count = maxCount;
				}
				for (int i = 0; i < count; i++) {
					JSONObject jo = (JSONObject) displayInfo.get(i);
					String key = jo.getString("title");
					String value = jo.getString("content");
					if (!"".equals(key) && !"".equals(value)) {
						list.add(new BasicNameValuePair(key + "  ", value));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 解析请求中的附加字段
	 * 
	 * @param request
	 */
	public static void parseRequestExtras(String request) throws JSONException {
		// 解析请求中的附加字段
		JSONObject jo = new JSONObject(request);

		// 过滤当前可用的银行卡列表
		try {
			// Each of the four extras is read on its own. A missing or wrongly typed value resets
			// the shared field to null or "", so values from an earlier request do not carry over.
			JSONArray availableBankCardList = jo
					.getJSONArray("availableBankCardList");
			QDPayPluginApp.app
					.setAvailableBankCardList(availableBankCardList);
		} catch (Exception e) {
			QDPayPluginApp.app.setAvailableBankCardList(null);
		}

		// 银行卡不可用提示语
		try {
			String bankCardUnavailableMsg = jo
					.getString("bankCardUnavailableMsg");
			QDPayPluginApp.app.setBankCardUnavailableMsg(bankCardUnavailableMsg);
		} catch (Exception e) {
			QDPayPluginApp.app.setBankCardUnavailableMsg("");
		}

		// 过滤当前可用的设备号
		try {
			JSONArray eqDeviceNumberList = jo
					.getJSONArray("eqDeviceNumberList");
			QDPayPluginApp.app.setEqDeviceNumberList(eqDeviceNumberList);
		} catch (Exception e) {
			QDPayPluginApp.app.setEqDeviceNumberList(null);
		}

		// 设备号不可用提示语
		try {
			String eqNumberUnavailableMsg = jo
					.getString("eqNumberUnavailableMsg");
			QDPayPluginApp.app.setEqNumberUnavailableMsg(eqNumberUnavailableMsg);
		} catch (Exception e) {
			QDPayPluginApp.app.setEqNumberUnavailableMsg("");
		}

		// 字段是否显示
		try {
			// The display flags are applied only when "flag" is present and not null. Otherwise
			// the settings from the previous request stay. A non-integer flag is ignored silently.
			if (!jo.isNull("flag")) {
				int flag = jo.getInt("flag");
				applyDisplayFlags(flag);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * 生成金额
	 * 
	 * @param amountStr
	 * @return
	 */
	public static double parseDoubleOrZero(String amountStr) {
		// Null or "" gives 0. Any other text that is not a number throws NumberFormatException to
		// the caller.
		if (null == amountStr || "".equals(amountStr)) {
			return 0;
		} else {
			return Double.parseDouble(amountStr);
		}
	}

	/**
	 * 生成随机UUID字符串
	 * 
	 * @return
	 */
	public static String generateUuid() {
		// Each call returns a new random UUID in the standard 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}

	/**
	 * 获取设备号,取不到时使用WIFI mac地址
	 * 
	 * @return
	 */
	public static String getDeviceId() {
		QDPayPluginActivity ac = QDPayPluginActivity.instance;
		TelephonyManager tm = (TelephonyManager) ac.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		try {
			// Exceptions from the telephony lookup, such as a missing permission, are swallowed,
			// which leads to the Wi-Fi fallback.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (null == deviceId || "".equals(deviceId)) {
			WifiManager wifi = (WifiManager) ac
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo inf = wifi.getConnectionInfo();
			String mac = "00000000";
			try {
				// The Wi-Fi MAC is read from the current connection info. If that call throws, the
				// preset value stays; if it returns null, the result is null.
				mac = inf.getMacAddress();
			} catch (Exception e) {
			}
			deviceId = mac;
		}
		return deviceId;
	}

	// ----------------------辅助方法(具体业务功能)------------------------

	/**
	 * 格式化金额精确到分
	 * 
	 * @param amount
	 * @return
	 */
	public static String formatAmount(String amount) {

		// Null or "" becomes "0.00". Text that cannot be parsed is returned unchanged, because the
		// exception is swallowed.
		if (null == amount || "".equals(amount)) {
			amount = "0.00";
		} else {
			try {
				double dAmount = Double.valueOf(amount);
				// The pattern gives no grouping and exactly two decimals, for example "1234.567"
				// becomes "1234.57". The decimal separator follows the default locale.
				DecimalFormat df = new DecimalFormat("######0.00");
				amount = df.format(dAmount);
			} catch (Exception e) {
			}
		}
		return amount;
	}

	// ------------ start 消费

	/**
	 * 解析消费支付(一级菜单字段)
	 * 
	 * @param request
	 * @return
	 * @throws JSONException
	 */
	private static OrderInfo parseConsumeRequest(String request)
			throws JSONException {
		
		// payMoney must be a number, and every string key read here must be present or
		// JSONException is thrown. Only payeeNo and payeeSign are also checked for being empty.
		OrderInfo paramBean = new OrderInfo();

		logDebug("消费请求：" + request);
		JSONObject jo = new JSONObject(request);
		// ------一级菜单
		// 标记
		String appSign = jo.getString("appSign");
		paramBean.setAppSign(appSign);

		// MerchantName
		String appOrderid = jo.getString("appOrderid");
		paramBean.setAppOrderid(appOrderid);

		// 支付金额
		double amount = jo.getDouble("payMoney");
		paramBean.setAmount(amount);

		// displayInfo
		if (jo.isNull("displayInfo")) {
			paramBean.setDisplayInfo(null);
		} else {
			JSONArray displayInfo = jo.getJSONArray("displayInfo");
			paramBean.setDisplayInfo(displayInfo);
		}

		// 备注1
		String addInfo = jo.getString("addInfo");
		paramBean.setAddInfo(addInfo);

		// 校验标识
		{
			String payeeNo = jo.getString("payeeNo");
			if ("".equals(payeeNo)) {
				throw new IllegalArgumentException("argument payeeNo is empty");
			}
			paramBean.setPayeeNo(payeeNo);
		}

		// 客户编号（用户账号）;
		{
			String payeeName = jo.getString("payeeName");
			paramBean.setPayeeName(payeeName);
		}

		// 收款方手机号
		{
			String payeePhone = jo.getString("payeePhone");
			paramBean.setPayeePhone(payeePhone);
		}

		// 收款方邮箱
		{
			String payeeEmail = jo.getString("payeeEmail");
			paramBean.setPayeeEmail(payeeEmail);
		}

		// 收款方签名
		{
			String payeeSign = jo.getString("payeeSign");
			if ("".equals(payeeSign)) {
				throw new IllegalArgumentException("argument payeeSign is empty");
			}
			paramBean.setPayeeSign(payeeSign);
		}

		// 付款方编号
		{
			String payerNo = jo.getString("payerNo");
			paramBean.setPayerNo(payerNo);
		}

		// 付款方姓名
		{
			String payerName = jo.getString("payerName");
			paramBean.setPayerName(payerName);
		}

		// 付款方手机号
		{
			String payerPhone = jo.getString("payerPhone");
			paramBean.setPayerPhone(payerPhone);
		}

		// 付款方邮箱
		{
			String payerEmail = jo.getString("payerEmail");
			paramBean.setPayerEmail(payerEmail);
		}

		// 付款方签名
		{
			String payerSign = jo.getString("payerSign");
			paramBean.setPayerSign(payerSign);
		}

		// 异步通知URL;
		if (hasNonNullKey(jo, "backUrl")) {
			paramBean.setBackUrl(jo.getString("backUrl"));
		} else {
			paramBean.setBackUrl("");
		}

		// isInputMoney
		if (paramBean.getAmount() > 0 && !jo.getBoolean("isInputMoney")) {
			paramBean.setEnabled(false);
		} else {
			paramBean.setEnabled(true);
		}

		// JSONObject拓展字段
		if (paramBean.isEnabled()) {
			try {
				JSONObject extraData = new JSONObject(jo.getString("navBtns"));
				paramBean.setExtraData(extraData);
			} catch (Exception e) {
				paramBean.setExtraData(null);
			}
		} else {
			paramBean.setExtraData(null);
		}
		// Defaults to 0 when absent or null. A value that is present but not an int throws
		// JSONException.
		if (hasNonNullKey(jo, "card_type")) {
			paramBean.setCardType(jo.getInt("card_type"));
		} else {
			paramBean.setCardType(0);
		}
		
		// When showWeiXin is absent, the new bean's value ("0") is kept.
		if (hasNonNullKey(jo, "showWeiXin")) {
			paramBean.setShowWeiXin(jo.getString("showWeiXin"));
		}

		parseRequestExtras(request);

		return paramBean;
	}

	/**
	 * 解析查询请求 qd_query
	 * 
	 * @param request
	 * @return
	 * @throws JSONException
	 */
	private static QueryBean parseQueryRequest(String request)
			throws JSONException {
		
		// All string keys are required, but none is checked for being empty. This parser does not
		// call parseRequestExtras. It refreshes only the device-number list and its message, so
		// the card list, card message and display flags keep their earlier values.
		QueryBean paramBean = new QueryBean();

		JSONObject jo = new JSONObject(request);

		// 商户标识
		String appSign = jo.getString("appSign");
		paramBean.setAppSign(appSign);

		// 版本号
		if (jo.isNull("appVersionInfo")) {
			paramBean.setAppVersionInfo(null);
		} else {
			JSONObject appVersionInfo = jo.getJSONObject("appVersionInfo");
			paramBean.setAppVersionInfo(appVersionInfo);
		}

		// 外部流水号
		String appOrderid = jo.getString("appOrderid");
		paramBean.setAppOrderid(appOrderid);

		// 备注字段
		String addInfo = jo.getString("addInfo");
		paramBean.setAddInfo(addInfo);

		// 客户编号（用户账号）
		String payeeNo = jo.getString("payeeNo");
		paramBean.setPayeeNo(payeeNo);

		// 用户姓名
		String payeeName = jo.getString("payeeName");
		paramBean.setPayeeName(payeeName);

		// 用户手机号
		String payeePhone = jo.getString("payeePhone");
		paramBean.setPayeePhone(payeePhone);

		// 客户绑定邮箱
		String payeeEmail = jo.getString("payeeEmail");
		paramBean.setPayeeEmail(payeeEmail);

		// 收款方签名
		String payeeSign = jo.getString("payeeSign");
		paramBean.setPayeeSign(payeeSign);

		// 显示明细
		if (jo.isNull("displayInfo")) {
			paramBean.setDisplayInfo(null);
		} else {
			JSONArray displayInfo = jo.getJSONArray("displayInfo");
			paramBean.setDisplayInfo(displayInfo);
		}

		// 过滤当前可用的设备号
		try {
			JSONArray eqDeviceNumberList = jo
					.getJSONArray("eqDeviceNumberList");
			QDPayPluginApp.app.setEqDeviceNumberList(eqDeviceNumberList);
		} catch (Exception e) {
			QDPayPluginApp.app.setEqDeviceNumberList(null);
		}

		// 设备号不可用提示语
		try {
			String eqNumberUnavailableMsg = jo
					.getString("eqNumberUnavailableMsg");
			QDPayPluginApp.app.setEqNumberUnavailableMsg(eqNumberUnavailableMsg);
		} catch (Exception e) {
			QDPayPluginApp.app.setEqNumberUnavailableMsg("");
		}

		return paramBean;
	}

	/**
	 * 解析获取银行卡号
	 * 
	 * @param request
	 * @return
	 */
	private static NameValue parseBankCardRequest(String request) throws JSONException {
		
		// NameValue holds appSign, payeeNo and payeeSign in its name, value and type fields, in
		// that order.
		NameValue paramBean = new NameValue();
		
		logDebug("获取银行卡号: " + request);

		JSONObject jo = new JSONObject(request);
		
		// 商户签名;
		String appSign = jo.getString("appSign");
		paramBean.setName(appSign);

		String payeeNo = jo.getString("payeeNo");
		if ("".equals(payeeNo)) {
			throw new IllegalArgumentException("argument payeeNo is empty");
		}
		paramBean.setValue(payeeNo);

		String payeeSign = jo.getString("payeeSign");
		if ("".equals(payeeSign)) {
			throw new IllegalArgumentException("argument payeeSign is empty");
		}
		paramBean.setType(payeeSign);

		return paramBean;
	}

	/**
	 * 解析获得设备号
	 * 
	 * @param request
	 * @return
	 */
	private static DeviceNumberBean parseDeviceNumberRequest(String request) throws JSONException {
		
		DeviceNumberBean paramBean = new DeviceNumberBean();
		
		logDebug("获取设备号: " + request);

		JSONObject jo = new JSONObject(request);
		
		// 商户签名;
		String appSign = jo.getString("appSign");
		paramBean.setAppSign(appSign);
		
		// btnText is optional; if it is absent or unreadable, it becomes "".
		try {
			String btnText = jo.getString("btnText");
			paramBean.setBtnText(btnText);
		} catch (Exception e) {
			paramBean.setBtnText("");
		}

		return paramBean;
	}

}
