/*
 * Hosts one payment-plugin session started by another app's intent: the "request" extra goes to
 * PayPluginHelper, which fills the shared QDPayPluginApp, and the request type then picks the
 * first page pushed onto the PageController. Pages report back through the send*Result methods,
 * which build a JSON reply and pass it to sendResponse; sendUnsupportedResult builds its own. The
 * reply is set as the "response" extra, the app state is reset and the activity finishes. The
 * static instance is how pages and helpers reach the running activity.
 */
package com.prilalix.qdpayplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.prilalix.loc.QDlocation;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.db.DbManager;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.view.BankCardView;
import com.prilalix.qdpayplugin.ui.view.CardRepaymentView;
import com.prilalix.qdpayplugin.ui.view.DeviceSelectView;
import com.prilalix.qdpayplugin.ui.view.PaymentView;
import com.prilalix.qdpayplugin.ui.view.QueryView;
import com.prilalix.qdpayplugin.ui.view.TransferView;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QDPayPluginActivity extends Activity {
	private int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private String amount="";// 下单金额
	private String pendingAmount="";
	private OrderInfo consumeBean;
	/**
	 * When true, the back key is still consumed but the top page's onBack is not called.
	 */
	private boolean backLocked = false;
	/**
	 * Set first in onCreate; parseRequestIntent, getStringById, hideKeyboard and the page
	 * constructors all go through it.
	 */
	public static QDPayPluginActivity instance;
	// 布局
	private QDPayPluginApp app;
	PageController pageController;
	private String elfinCode = "";
	private BasePage currentPage;
	private DbManager dbAdapter;
	/**
	 * Back is always reported as handled, so the system does not close the activity on its own and
	 * the top page of the controller's stack decides what back does; other keys get the default
	 * key-up handling.
	 */
	private synchronized boolean handleBackKey(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			// The stack is expected to hold a page; initPlugin pushes the first one.
			BasePage page = (BasePage) pageController.getPageStack().peek();
			if (!backLocked) {
			page.onBack();
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void parseRequestIntent() {
		try {
			// A missing extras bundle throws here and is answered by the catch with rescode -1 and
			// the exception message, like a missing request string.
			String requestData = getIntent().getExtras().getString("request");
			if (requestData == null) {
				sendResult(-1, "客户端请求错误");
			} else {
				PayPluginHelper.handleRequest(instance, requestData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(-1, e.getMessage());
		}
	}

	public String getStringById(int resId) {
		return instance.getResources().getString(resId);
	}

	public void applyLandscapeOrientation() {
		setRequestedOrientation(landscapeOrientation);
	}

	/**
	 * Replies with only rescode and resmsg; the JSON is turned into text and reparsed by
	 * sendResponse.
	 */
	public void sendResult(int rescode, String resmsg) {
		try {
			JSONObject responseJsonObject = new JSONObject();
			responseJsonObject.put("rescode", rescode);
			responseJsonObject.put("resmsg", resmsg);
			sendResponse(responseJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendPayResult(int rescode, String resmsg, String payMoney,
			String apporderid) {
		try {
			JSONObject responseJsonObject = new JSONObject();
			responseJsonObject.put("rescode", rescode);
			responseJsonObject.put("resmsg", resmsg);
			responseJsonObject.put("payMoney", payMoney);
			responseJsonObject.put("apporderid", apporderid);

			sendResponse(responseJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setDbAdapter(DbManager dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	public void setCurrentPage(BasePage currentPage) {
		this.currentPage = currentPage;
	}

	public void sendResponse(String response) {
		try {
			Intent responseIntent = new Intent();
			// Every send* method except sendUnsupportedResult ends here; a malformed string
			// throws, is only printed, and then no result is set and the activity stays open.
			JSONObject responseJSONObject = new JSONObject(response);
			if (!responseJSONObject.isNull("rescode")) {
				String errorRescode = responseJSONObject.getString("rescode");
				// The rescode is compared as the text "-6" and then replaced by the string "-3";
				// other codes pass through as given.
				if ("-6".equals(errorRescode)) {
					responseJSONObject.put("rescode", "-3");
				}

			}
			// Must run before cleanApp below, which sets the request type back to 0; type 606 and
			// unknown types get no action field.
			switch (app.getClientReqType()) {
			case 601:
				responseJSONObject.put("action", "qd_pay");
				break;
			case 602:
				responseJSONObject.put("action", "qd_query");
				break;
			case 607:
				responseJSONObject.put("action", "qd_transferv2");
				break;
			case 608:
				responseJSONObject.put("action", "qd_repaymentv2");
				break;
			case 609:
				responseJSONObject.put("action", "qd_devicenumber");
				break;
			default:
				break;
			}
			PayPluginHelper.logDebug("response:"+responseJSONObject.toString());
			responseIntent.putExtra("response", responseJSONObject.toString());
			setResult(RESULT_OK, responseIntent);
			// The app is reset before finishing, so every value set for this session is gone once
			// the reply is sent.
			app.cleanApp();
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a result object its raw JSON is sent as is and rescode and resmsg are ignored; without
	 * one a minimal rescode/resmsg reply is built.
	 */
	public void sendBankResult(String rescode,String resmsg, RepayResult result) {
		try {
			if (result != null) {
				sendResponse(result.getRaw().toString());
			} else {
				JSONObject responseJsonObject = new JSONObject();
				responseJsonObject.put("rescode", rescode);
				responseJsonObject.put("resmsg", resmsg);
				sendResponse(responseJsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same choice as the repayment overload, using the transfer result's raw object.
	 */
	public void sendBankResult(String rescode,String resmsg,
			TransferResult transferResult) {
		try {
			if (transferResult != null) {
				sendResponse(transferResult.getRawObject().toString());
			} else {
				JSONObject responseJsonObject = new JSONObject();
				responseJsonObject.put("rescode", rescode);
				responseJsonObject.put("resmsg", resmsg);
				sendResponse(responseJsonObject.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @param eqDeviceNumber
	 * 蓝牙设备号
	 */
	public void sendDeviceNumberResult(String rescode,String resmsg, String eqDeviceNumber) {
		try {
				JSONObject responseJsonObject = new JSONObject();
				responseJsonObject.put("rescode", rescode);
				responseJsonObject.put("resmsg", resmsg);
				responseJsonObject.put("devicenumber", eqDeviceNumber);
				sendResponse(responseJsonObject.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendBankCardResult(String rescode,String resmsg, String cardNum, String elfinCode) {
		try {
				JSONObject responseJsonObject = new JSONObject();
				responseJsonObject.put("rescode", rescode);
				responseJsonObject.put("resmsg", resmsg);
				responseJsonObject.put("bankCardNumber", cardNum);
				responseJsonObject.put("eqDeviceNumber", elfinCode);
				sendResponse(responseJsonObject.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBackLocked(boolean isBackLocked) {
		this.backLocked = isBackLocked;
	}

	public void applyPortraitOrientation() {
		setRequestedOrientation(portraitOrientation);
	}

	public void sendBalanceResult(int rescode, String resmsg,
			String cardbalance, String cardNum) {
		try {
			JSONObject responseJsonObject = new JSONObject();
			responseJsonObject.put("rescode", rescode);
			responseJsonObject.put("resmsg", resmsg);
			responseJsonObject.put("cardbalance", cardbalance);
			responseJsonObject.put("cardNo", cardNum);
			sendResponse(responseJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the reply itself instead of calling sendResponse, so the given action is used and no
	 * -6 rewrite applies; after finishing, the whole process is killed.
	 */
	public void sendUnsupportedResult(String action) {
		try {
			Intent responseIntent = new Intent();
			JSONObject responseJSONObject = new JSONObject();
			responseJSONObject.put("action", action);
			responseJSONObject.put("rescode", -1);
			responseJSONObject.put("resmsg", "参数错误，没有此类服务");
			responseIntent.putExtra("response", responseJSONObject.toString());
			setResult(RESULT_OK, responseIntent);
			app.cleanApp();
			finish();
			Process.killProcess(Process.myPid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void initPlugin() {
		// app must be set first, because the database, the device code and any error reply from
		// parsing all use it.
		app = (QDPayPluginApp) getApplication();
		setDbAdapter(app.getDbAdapter());
		setElfinCode(DebugLog.getString(this,"usedElfin", ""));
		parseRequestIntent();
		// An error reply has already finished the activity and reset the app.
		if (isFinishing()) {
			return;
		}
		// Each known request type builds its own first page; any other type leaves currentPage as
		// it was.
		switch (app.getClientReqType()) {
		case 601://付款
			 consumeBean = app.getClientConsumeBean();
			 // The client's consume bean must already be set by request parsing; its amount is
			 // stored as text through string concatenation.
			 setAmount(consumeBean.getAmount()+"");
			setCurrentPage(new PaymentView(QDPayPluginActivity.instance, pageController));
			break;
		case 602://订单查询
			setCurrentPage(new QueryView(QDPayPluginActivity.instance, pageController));
			break;
		case 607://向个人转账
			setCurrentPage(new TransferView(QDPayPluginActivity.instance,
					pageController));
			break;
		case 606://获取银行卡号
			setCurrentPage(new BankCardView(QDPayPluginActivity.instance,
					pageController));
			break;
		case 608://信用卡还款
			setCurrentPage(new CardRepaymentView(QDPayPluginActivity.instance,
					pageController));
			break;
		case 609://蓝牙配置
			setCurrentPage(new DeviceSelectView(QDPayPluginActivity.instance,
					pageController));
			break;

		default:
			break;
		}
		// 保存设备信息
		app.setDeviceinfo(PayPluginHelper.buildDeviceInfo(this));
		// 读取联网超时时间
		int network_timeout = PayPluginHelper.getMetaDataInt("network_timeout", this);
		// Only a positive meta-data value replaces the app's timeout, which otherwise stays at 60
		// * 1000.
		if (network_timeout > 0) {
			app.setNetwork_timeout(network_timeout);
		}
		// The first page is pushed last, after the device info and timeout are stored in the app.
		pageController.pushPage(getCurrentPage());
	}

	public void setElfinCode(String elfinCode) {
		this.elfinCode = elfinCode;
	}

	public void hideKeyboard() {
		// Does nothing when no view has focus, since there is then no window token to hide the
		// keyboard from.
		if (instance.getCurrentFocus() != null) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(instance.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setupTouchToHideKeyboard() {

		// Installs HideKeyboardListener on the root view so it receives touches anywhere in the
		// window.
		if (getWindow().getDecorView() != null) {
			getWindow().getDecorView().setOnTouchListener(
					new HideKeyboardListener(this));
		}
	}

	public DbManager getDbAdapter() {
		return dbAdapter;
	}

	public BasePage getCurrentPage() {
		return currentPage;
	}

	public String getElfinCode() {
		return elfinCode;
	}

	public String getAmount() {
		return amount;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// instance is set before PageController and initPlugin, which both take it; the no-title
		// feature is requested before setContentView, as Android requires.
		super.onCreate(savedInstanceState);
		// 设置单例
		instance = this;
		// 设置没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化布局容器

		pageController = new PageController(instance);
		setContentView(pageController.getContentView());
		// initPlugin may already have finished the activity with an error reply; the keyboard
		// listener and location start still run afterwards.
		initPlugin();	
		setupTouchToHideKeyboard();
		QDlocation.getInstance().startBaiduLocation(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QDlocation.getInstance().stopBaiduLocation();
		// Dialogs still showing on the current page are dismissed and their references cleared
		// when the activity is destroyed.
		if (currentPage!=null&&BasePage.progressDialog != null && this.currentPage.progressDialog.isShowing()) {
			this.currentPage.progressDialog.dismiss();
			this.currentPage.progressDialog = null;
		}
		if(currentPage!=null&&currentPage.elfDialog!=null&&currentPage.elfDialog.isShowing()){
			 currentPage.elfDialog.dismiss();
			 currentPage.elfDialog = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key downs are never consumed here; all key handling happens on key up through
		// handleBackKey.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleBackKey(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
