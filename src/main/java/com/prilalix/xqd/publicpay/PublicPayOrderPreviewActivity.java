/*
 * Shows one bill from a utility-bill query passed in by intent, then checks or takes the amount to
 * pay. It asks the server to create an order, hands that order to a payment screen and returns the
 * outcome to the caller. Control runs onCreate, showOrderDetails, onClick, checkPayAmount, then
 * submitOrder. The reply arrives in onSuccess or onFailure, which either call startPay or post
 * message 70 or 71 to PublicPayOrderPreviewHandler for a dialog. startPay launches
 * QDPayPluginActivity or MposConnectActivity, and onActivityResult finishes with code 88 when the
 * payment reports rescode 1. The other exits return 100 or RESULT_CANCELED.
 */
package com.prilalix.xqd.publicpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;
import com.prilalix.net.RequestManager;
import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.xqd.R;
import com.prilalix.xqd.mpos.activity.MposConnectActivity;
import com.prilalix.xqd.plugin.PublicPayPlugin;
import com.prilalix.xqd.publicpay.net.OrderRequest;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;
import com.prilalix.xqd.publicpay.tools.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPayOrderPreviewActivity extends Activity implements
		View.OnClickListener, CancelableCallback, ResponseCallback {
	/**
	 * Built along with the activity, so it handles messages on the thread that created the
	 * activity; submitOrder, onSuccess and onFailure post to it instead of opening dialogs
	 * themselves.
	 */
	private Handler handler = new PublicPayOrderPreviewHandler(this);
	private String merchantNo;
	private String userTicket;
	private int payType;
	private boolean allowInputAmount;
	private JSONObject orderData;
	/**
	 * Index into the 缴费账单列表 array of orderData, defaulting to 0; every bill lookup below uses it.
	 */
	private int orderIndex;
	private LoadingDialog loadingDialog;

	/**
	 * Package-private so PublicPayOrderPreviewHandler can read it; set just before each send of
	 * message 70 or 71.
	 */
	String errorMessage;

	/**
	 * Holds the typed or billed amount from checkPayAmount, then is replaced in onSuccess by the
	 * server's 实际支付金额 before startPay reads it.
	 */
	private String payAmount;

	/**
	 * Set only from a successful order reply in onSuccess and read by startPay.
	 */
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		merchantNo = getIntent().getStringExtra("user_id");
		userTicket = getIntent().getStringExtra("user_ticket");
		payType = getIntent().getIntExtra("pay_type", 1);

		try {
			// The bill query result; if it cannot be parsed, the activity cancels before any
			// layout is set.
			orderData = new JSONObject(getIntent().getStringExtra("allOrther"));
			orderIndex = getIntent().getIntExtra("orderIndex", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			finishCancelled();
			return;
		}

		setContentView(R.layout.xqd_activity_public_pay_order_preview);

		// Needs the layout inflated first, because it adds rows to despayPanel and may reveal
		// inputPanel.
		showOrderDetails();

		Button btnBack = (Button) findViewById(R.id.nav_btn_back);
		btnBack.setOnClickListener(this);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		((TextView) findViewById(R.id.nav_title)).setText("订单详情");
	}

	/**
	 * Builds one vertical block: a horizontal title-value row in size-24 black text, followed by a
	 * divider image from R.drawable.line. The value turns red when isValHighlight is true.
	 */
	private LinearLayout createInfoRow(String title, String value,
			boolean isValHighlight) {
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);

		// Title
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(params);
		LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView txtTitle = new TextView(this);
		txtTitle.setText(title);
		txtTitle.setTextSize(24);
		txtTitle.setTextColor(Color.BLACK);
		row.addView(txtTitle, childParams);

		// Value
		TextView txt = new TextView(this);
		txt.setText(value);
		txt.setTextSize(24);
		if (isValHighlight) {
			txt.setTextColor(Color.RED);
		} else {
			txt.setTextColor(Color.BLACK);
		}
		row.addView(txt, childParams);

		ImageView img = new ImageView(this);
		img.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));

		layout.addView(row, params);
		layout.addView(img, params);

		return layout;
	}

	/**
	 * Maps 1, 2 and 3 to the English type used in the phone order string; any other value yields
	 * null, so 4 produces ordertype=(null) in buildPhoneOrderData.
	 */
	private String getPayTypeName(int payType) {
		String ordertype = null;
		switch (payType) {
		case 1:
			ordertype = "water";
			break;
		case 2:
			ordertype = "electricity";
			break;
		case 3:
			ordertype = "gas";
			break;
		}
		return ordertype;
	}

	private void launchQdPay(String request) {
		// 不把访问凭证写进日志
		String logged = (userTicket == null || userTicket.length() == 0) ? request
				: request.replace(userTicket, "***");
		DebugLog.log("调用参数：" + logged);
		Intent intent = new Intent(this, QDPayPluginActivity.class);
		intent.putExtra("request", request);
		// Both launchers use request code 0, so onActivityResult tells their results apart only by
		// the returned data.
		this.startActivityForResult(intent, 0);
	}

	private void launchMposConnect(String requestStr, String requestType) {
		Intent intent = new Intent(this, MposConnectActivity.class);
		intent.putExtra("requestStr", requestStr);
		intent.putExtra("requestType", requestType);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Returns result code 88 with the payment response as JSON text after adding pay_type; if that
	 * put fails, the response is returned without it.
	 */
	private void finishWithResult(JSONObject response) {
		// 注入 payType 字段
		try {
			response.put("pay_type", payType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("result_json_str", response.toString());
		this.setResult(88, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code, or a rescode other than 1, leaves this
		// screen open.
		if (RESULT_OK == resultCode) {
			try {
				JSONObject jsonObject = new JSONObject(
						data.getExtras().getString("response"));
				switch (jsonObject.getInt("rescode")) {
				case 1:
					finishWithResult(jsonObject);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With orderNo A1 and payType 2 this gives {data phoneorder=(A1) ordertype=(electricity) /}.
	 */
	private String buildPhoneOrderData(String order) {
		return "{data phoneorder=(" + order + ") ordertype=("
				+ getPayTypeName(payType) + ") /}";
	}

	/**
	 * Fills despayPanel in a fixed order: bill number, type, area and payee from intent extras,
	 * then the optional name and dates from the chosen bill, then its payamount twice, as arrears
	 * and as total, in red with 元 appended. Any missing required key cancels the activity.
	 */
	private void showOrderDetails() {
		try {
			String isAllowAmount = orderData.getString("是否允许用户输入金额");
			// Only the exact string 是 enables typing an amount; otherwise inputPanel stays as the
			// layout defines it.
			allowInputAmount = isAllowAmount.equals("是");
			if (allowInputAmount) {
				findViewById(R.id.inputPanel).setVisibility(View.VISIBLE);
			}
			JSONArray orders = orderData.getJSONArray("缴费账单列表");
			LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.despayPanel);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutInfo.addView(
					createInfoRow("缴费单编号:", getIntent().getStringExtra(
							"inputNumber"), false), params);
			layoutInfo.addView(
					createInfoRow("缴费类型:", PublicPayPlugin.getPayTypeName(payType), true), params);
			layoutInfo.addView(
					createInfoRow("缴费地区:", getIntent()
							.getStringExtra("cityName"), false), params);
			layoutInfo.addView(
					createInfoRow("收费单位:", getIntent().getStringExtra(
							"companyName"), false), params);
			// The customer name row appears only when the key exists and its value is non-empty.
			if (orders.getJSONObject(orderIndex).has("customername")
					&& !orders.getJSONObject(orderIndex)
							.getString("customername").equals("")) {
				layoutInfo
						.addView(
								createInfoRow("用户姓名:", orders.getJSONObject(
										orderIndex).getString("customername"),
										false), params);
			}
			// 显示缴费起始日期
			if (orders.getJSONObject(orderIndex).has("begindate")) {
				// Trimmed first, so a blank date adds no row; the same holds for enddate below.
				String begindate = orders.getJSONObject(orderIndex)
						.getString("begindate").trim();
				if (begindate.length() > 0)
					layoutInfo.addView(
							createInfoRow("收款缴费起始日期:", begindate, false),
							params);
			}
			// 显示缴费截止日期
			if (orders.getJSONObject(orderIndex).has("enddate")) {
				String enddate = orders.getJSONObject(orderIndex)
						.getString("enddate").trim();
				if (enddate.length() > 0)
					layoutInfo.addView(
							createInfoRow("收款缴费截止日期:", enddate, false), params);
			}
			layoutInfo.addView(
					createInfoRow("欠费金额:", orders.getJSONObject(orderIndex)
							.getString("payamount")
							+ "元", true), params);
			layoutInfo.addView(
					createInfoRow("付款总额:", orders.getJSONObject(orderIndex)
							.getString("payamount")
							+ "元", true), params);
		} catch (JSONException e) {
			e.printStackTrace();
			finishCancelled();
		}
	}

	@Override
	public void onBackPressed() {
		finishCancelled();
	}

	/**
	 * Shared exit for the back key, the nav back button and unreadable order data, returning
	 * RESULT_CANCELED.
	 */
	private void finishCancelled() {
		// 通知调用者
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_btn_back) {
			finishCancelled();
		} else if (v.getId() == R.id.btnSubmit) {
			// The order is sent only after the amount passes checkPayAmount, which also sets
			// payAmount.
			if (checkPayAmount()) {
				submitOrder();
			}
		}
	}

	/**
	 * Sets payAmount. A typed amount must be non-empty, a number and above zero, so "0" and "."
	 * are rejected; otherwise the bill amount is copied.
	 */
	private boolean checkPayAmount() {
		if (allowInputAmount) {
			EditText editAmount = (EditText) findViewById(R.id.editAmount);
			payAmount = editAmount.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty.
			if (payAmount.length() <= 0) {
				DialogUtil.showMessage(this, "请输入您需要的缴费金额", null);
				return false;
			}
			Float amount;
			try {
				// Text such as 12.5 parses, while abc throws and is rejected.
				amount = Float.valueOf(Float.parseFloat(payAmount));
			} catch (NumberFormatException e) {
				DialogUtil.showMessage(this, "请输入有效金额", null);
				return false;
			}
			// A value such as -3 parses but is rejected here.
			if (amount.floatValue() <= 0) {
				DialogUtil.showMessage(this, "请输入有效金额", null);
				return false;
			}
		} else {
			try {
				// Without amount input, the bill's own payamount is what gets paid.
				payAmount = orderData.getJSONArray("缴费账单列表")
						.getJSONObject(orderIndex).getString("payamount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onConfirm() {
		submitOrder();
	}

	/**
	 * Builds the 水电燃气_生成订单 request from the merchant credentials, the query's identifiers and the
	 * chosen bill's 支付标识, with the four result fields sent as ?. A missing field ends here with
	 * message 71.
	 */
	private void submitOrder() {
		OrderRequest orderRequest = new OrderRequest(this);
		JSONObject req = new JSONObject();
		try {
			req.put("type", "水电燃气_生成订单");
			req.put("schema", "personal");
			req.put("@商户编号", merchantNo);
			req.put("@商户访问凭证", userTicket);
			req.put("@水电燃气标识",
					orderData.getString("水电燃气标识返回"));
			req.put(
					"@支付标识",
					orderData.getJSONArray("缴费账单列表").getJSONObject(orderIndex)
							.getString("支付标识"));
			req.put("@请求查询标识", orderData.getString("请求查询标识"));
			// Uses the same amount checkPayAmount settled on: the typed value when input is
			// allowed, otherwise the bill's payamount.
			req.put("@支付金额",
					(allowInputAmount ? payAmount : orderData
							.getJSONArray("缴费账单列表").getJSONObject(orderIndex)
							.getString("payamount")));
			req.put("@结果", "?");
			req.put("@结果描述", "?");
			req.put("@订单号", "?");
			req.put("@实际支付金额", "?");
		} catch (JSONException e) {
			e.printStackTrace();
			// The query data lacks a field of the order, so no incomplete order is sent.
			errorMessage = "服务器错误";
			handler.sendEmptyMessage(71);
			return;
		}
		orderRequest.addParam("req", req.toString());
		// One dialog is kept and shown again on each retry.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("加载中,请稍候...");
			loadingDialog.show();
		} else {
			loadingDialog.show();
		}
		// Sent once the dialog exists: the reply comes on a worker thread and dismisses it.
		RequestManager.getInstance().send(orderRequest, this);
	}

	/**
	 * Builds the payment options as a hand-joined JSON string. payMoney is inserted unquoted, so
	 * payAmount must be numeric text, and displayInfo uses unquoted keys, which the org.json
	 * parser accepts. For mpos the string is parsed, given listSn and sent to MposConnectActivity
	 * as a pay request. Otherwise it is wrapped as the reqParam of a qd_pay action for
	 * QDPayPluginActivity.
	 */
	private void startPay() {
		String phoneOrder = buildPhoneOrderData(orderNo);
		String userName = getIntent().getStringExtra("user_name");
		// Re-read from the intent with the same default as onCreate, so it matches the field.
		int payType = getIntent().getIntExtra("pay_type", 1);
		String payTypes = getIntent().getStringExtra("payTypes");
		String listSn = getIntent().getStringExtra("listSn");
		// The display name comes from PublicPayPlugin, unlike the English ordertype inside
		// phoneOrder.
		String payTypeAsChinese = PublicPayPlugin.getPayTypeName(payType);
		String APP_SIGN = "YOUR_APP_SIGN";
		String opt = "{"
				+ "\"appSign\":\""
				+ APP_SIGN
				+ "\","
				+ "\"appOrderid\":\"\","
				+ "\"payMoney\":"
				+ payAmount
				+ ","
				+ "\"displayInfo\":[{title:\"业务类型\",content:\""
				+ payTypeAsChinese
				+ "\"},"
				+ "{title:\"付款金额\",content:\""
				+ payAmount
				+ "元\"}],"
				+ "\"addInfo\":\""
				+ phoneOrder
				+ "\","
				+ "\"payeeNo\":\""
				+ merchantNo
				+ "\","
				+ "\"payeeName\":\""
				+ userName
				+ "\","
				+ "\"payeePhone\":\"payeePhone001\","
				+ "\"payeeEmail\":\"\","
				+ "\"payeeSign\":\""
				+ userTicket
				+ "\","
				+ "\"payerNo\":\"payerNodemo\","
				+ "\"payerName\":\"\","
				+ "\"payerPhone\":\"payerPhone001\","
				+ "\"payerEmail\":\"\","
				+ "\"payerSign\":\"\","
				+ "\"isInputMoney\":false,"
				+ "\"navBtns\":{\"rightBtn\":\"返回\",\"leftBtn\":\"\"},"
				+ "\"backUrl\":\"\","
				+ "\"maxMoney\":\"\","
				+ "\"bankCardUnavailableMsg\":\"\","
				+ "\"moneyTooMuchMsg\":\"\","
				+ "\"flag\":15,"
				+ "\"eqNumberUnavailableMsg\":\""
				+ "" + "\"}";

		// The comparison is written so that a missing payTypes extra falls through to the qd_pay
		// branch.
		if ("mpos".equals(payTypes)) {
			JSONObject json;
			try {
				// If opt does not parse, nothing is launched and the screen stays open.
				json = new JSONObject(opt);
				json.put("listSn", listSn);
				launchMposConnect(json.toString(), "pay");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			String request = "{action:\"qd_pay\",reqParam:" + opt + "}";
			launchQdPay(request);
		}
	}

	@Override
	public void onSuccess(Response response) {
		// Dismissed first on every reply, since submitOrder showed it before sending.
		loadingDialog.dismiss();
		PublicPayResponse publicPayResponse = (PublicPayResponse) response;
		JSONObject resData = publicPayResponse.getResultJson();
		try {
			String result = resData.getString("结果").trim();
			// The result is trimmed and compared as text: 1 continues to payment, -1 finishes with
			// code 100, and anything else shows 结果描述 through message 71.
			if ("1".equals(result)) {
				orderNo = resData.getString("订单号");
				payAmount = resData.getString("实际支付金额");
				startPay();
			} else if ("-1".equals(result)) {
				finishWithFailure();
			} else {
				errorMessage = resData.getString("结果描述");
				handler.sendEmptyMessage(71);
			}
		} catch (JSONException e) {
			// A reply missing any key read above is shown as a server error.
			e.printStackTrace();
			errorMessage = "服务器错误";
			handler.sendEmptyMessage(71);
		}
	}

	private void finishWithFailure() {
		this.setResult(100);
		finish();
	}

	@Override
	public void onFailure(Response response) {
		loadingDialog.dismiss();
		// Message 70 offers a retry whose OK comes back through onConfirm.
		errorMessage = "网络错误，是否重试？";
		handler.sendEmptyMessage(70);
	}

	@Override
	public void onCancel() {
	}
}
