/*
 * Runs one WeChat scan payment and shows how it ended. onCreate reads the payee data and the
 * scanned code from the intent, then starts the progress animation on one thread and the pay
 * request on another. Network callbacks store the reply JSON in shared fields and post codes to
 * resultHandler, which calls the handle methods on the main thread. Those methods only set
 * payFinished and paySucceeded; the animation thread sees payFinished, fills the ring and posts 3
 * to show success or failure. A pending order status schedules a status query five seconds later,
 * and an undetermined status offers a manual refresh.
 */
package com.prilalix.xqd.weixinpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.net.RequestManager;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;
import com.prilalix.xqd.message.PaymentJsonBuilder;
import com.prilalix.xqd.publicpay.net.OrderRequest;
import com.prilalix.xqd.weixinpay.view.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPayResultActivity extends Activity implements View.OnClickListener {
	private TextView statusTitleView;
	private TextView amountView;
	private ImageView qianImageView;
	private ImageView statusIconView;
	/**
	 * Package-private so that ProgressAnimationTask can drive it from its own thread; that task
	 * sets the maximum to 720 and copies it into maxProgress.
	 */
	RoundProgressBar progressBar;
	int progress;// 画圆圈的进度
	int maxProgress;// 圆圈的最大进度
	private Button completeButton;
	private Button backButton;

	// 交易请求相关参数
	private String amount;
	private String weiXinCode;

	// 从收款页面获取的参数
	private String appSign;
	private String deviceInfo;
	private String payeeNo;
	private String payeeName;
	private String payeeSign;

	/**
	 * Filled by PayResponseCallback and StatusResponseCallback before they post 1 or 2, then read
	 * by handlePayResponse and handleStatusResponse on the main thread.
	 */
	JSONObject payResponseJson;
	JSONObject payStatusJson;
	boolean payFinished = false;// 交易完成标记，即获取到交易结果后
	/**
	 * Cleared when the ring completes after payFinished, or by the -2 offline message; the
	 * animation loop exits once it reads false.
	 */
	volatile boolean animating = true; // 动画进度循环标记
	private boolean resultReady = false;// 结果最终确定标记，用户点击确定按钮之前是否可以返回
	private boolean paySucceeded = false;// 支付成功标记
	private TextView failMessageView;
	/**
	 * Shown by showFailure. It is overwritten by the 显示错误信息 field of each reply, or by the -2
	 * offline message.
	 */
	String failMessage = "";

	/**
	 * Returned as rescode by returnResult. It stays -1 unless a reply or showUnknownStatus sets
	 * it.
	 */
	private String resultCode = "-1";
	private String resultMsg = "";
	private String appOrderId = "";

	/** msg handler */
	Handler resultHandler = new ResultHandler(this, Looper.getMainLooper());

	/**
	 * 显示未知状态结果
	 * 
	 * @param resCode
	 */
	final void showUnknownStatus(String resCode) {
		// The animation thread is not stopped here and payFinished stays false, so a later
		// onPaySuccess or onPayFail from a manual refresh still ends in showFinalStatus.
		resultCode = resCode;
		progressBar.setVisibility(View.GONE);
		qianImageView.setVisibility(View.GONE);
		statusIconView.setBackgroundResource(R.drawable.weixinpay_unknow);
		statusIconView.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);
		// onClick matches this exact text to send a new status query.
		completeButton.setText("手动刷新");
		statusTitleView.setText("交易未知");
	}

	/**
	 * 处理中状态界面呈现
	 */
	private void showProcessing() {
		// Back key presses are consumed until showSuccess or showFailure sets this again.
		resultReady = false;
		completeButton.setVisibility(View.GONE);
		statusIconView.setVisibility(View.GONE);
		backButton.setVisibility(View.INVISIBLE);
		failMessageView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		qianImageView.setVisibility(View.VISIBLE);
		startProgressAnimation();
	}

	/**
	 * 交易成功结果界面呈现
	 */
	private void showSuccess() {
		// From now on the hardware back key returns the result.
		resultReady = true;
		statusIconView.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);
		failMessageView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		// onClick matches this text to return RESULT_OK.
		completeButton.setText("继续收款");
		statusTitleView.setText("交易成功");
		statusIconView.setBackgroundResource(R.drawable.weixinpay_suc);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		qianImageView.setVisibility(View.GONE);
	}

	/**
	 * 交易失败结果界面呈现
	 */
	final void showFailure() {
		resultReady = true;
		statusIconView.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);
		failMessageView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		failMessageView.setText(failMessage);
		completeButton.setText("继续收款");
		statusTitleView.setText("交易失败");
		statusIconView.setBackgroundResource(R.drawable.weixinpay_fial);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		qianImageView.setVisibility(View.GONE);
	}

	/**
	 * 设置动画进度条开始
	 */
	private void startProgressAnimation() {
		// Each call starts a new thread, which runs until animating turns false and then posts 3.
		Thread thread = new Thread(new ProgressAnimationTask(this));
		thread.start();
	}

	/**
	 * 最终交易结果界面呈现
	 */
	final void showFinalStatus() {
		// Only onPaySuccess sets paySucceeded, so every other ending, the -2 offline case
		// included, shows the failure screen.
		if (paySucceeded) {
			showSuccess();
		} else {
			showFailure();
		}
	}

	/**
	 * 发送查询消费请求
	 */
	final void queryConsumeStatus() {
		// 封装请求数据
		String req = PaymentJsonBuilder.queryWechatScanStatus(this, deviceInfo, payeeNo, payeeSign, weiXinCode);

		// 获取request
		OrderRequest request = new OrderRequest(WeiXinPayResultActivity.this);
		// Called from DelayedQueryThread or QueryStatusThread rather than the main thread. The
		// reply goes to StatusResponseCallback, which posts 2 or -1.
		DebugLog.log("查询消费状态" + req);
		request.addParam("req", req);

		// 获取RequestManager对象
		RequestManager requestManager = RequestManager.getInstance();

		// 发送请求
		requestManager.send(request, new StatusResponseCallback(this));
	}

	/**
	 * 返回交易成功结果，结束本activity
	 */
	private void returnSuccess() {
		// Unlike returnResult, this attaches no response extra.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 返回交易结果，结束本activity
	 */
	private void returnResult() {
		// Even a success reaches the caller here as RESULT_CANCELED, with rescode 1 inside the
		// JSON.
		JSONObject bundleObj = new JSONObject();
		try {
			bundleObj.put("rescode", resultCode);
			bundleObj.put("resmsg", resultMsg);
			bundleObj.put("payMoney", amount);
			bundleObj.put("apporderid", appOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("response", bundleObj.toString());
		setResult(RESULT_CANCELED, data);
		finish();
	}

	/** 初始化界面 */
	public void initViews() {
		// Starts invisible so the screen cannot be left while the payment is pending; showSuccess
		// and showFailure make it visible.
		backButton = (Button) findViewById(R.id.nav_btn_back);
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
		statusTitleView = (TextView) findViewById(R.id.tv_status_title);
		statusTitleView.setText("交易处理中");
		amountView = (TextView) findViewById(R.id.tv_amount);
		statusIconView = (ImageView) findViewById(R.id.iv_status);
		failMessageView = (TextView) findViewById(R.id.tv_pay_fail);
		completeButton = (Button) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(this);
		// amount must already have been read by readIntentExtras.
		amountView.setText("￥" + this.amount);
		progressBar = (RoundProgressBar) findViewById(R.id.iv_swipe_frame);
		qianImageView = (ImageView) findViewById(R.id.iv_qian);
		// This starts the animation thread before onCreate launches the pay request.
		showProcessing();
	}

	/**
	 * 交易成功处理
	 * 
	 * @param resCode
	 */
	public void onPaySuccess(String resCode) {
		// Only flags are set here; the screen changes when the animation thread sees payFinished
		// and posts 3.
		payFinished = true;
		paySucceeded = true;
		resultCode = resCode;
	}

	/** 获取页面启动来源数据 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		// requestStr carries the payee data as JSON. getString throws on a missing key, which
		// leaves that field and every later one null.
		String requestStr = intent.getStringExtra("requestStr");
		amount = intent.getStringExtra("amount");
		weiXinCode = intent.getStringExtra("weiXinCode");
		try {
			JSONObject json = new JSONObject(requestStr);
			appSign = json.getString("appSign");
			payeeNo = json.getString("payeeNo");
			payeeName = json.getString("payeeName");
			payeeSign = json.getString("payeeSign");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Generated once for each activity and sent with both the pay request and every status
		// query.
		deviceInfo = PayPluginHelper.generateUuid();
	}

	/**
	 * 交易失败处理
	 * 
	 * @param resCode
	 */
	public void onPayFail(String resCode) {
		// Same flag pattern as onPaySuccess, but with paySucceeded cleared.
		payFinished = true;
		paySucceeded = false;
		resultCode = resCode;
	}

	/**
	 * 处理请求响应
	 */
	public void handlePayResponse() {
		// These start empty, so a missing 结果 key falls through to onPayFail with an empty code.
		String resCode = "";
		String orderStatus = "";
		try {
			// getString throws on the first missing key, which leaves the later fields at their
			// earlier values.
			resCode = payResponseJson.getString("结果");
			orderStatus = payResponseJson.getString("订单状态");
			failMessage = payResponseJson.getString("显示错误信息");
			appOrderId = payResponseJson.getString("订单号_输出");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, 结果 -1 becomes code -3. 结果 1 with 订单状态 0 schedules a status query instead of
		// ending the payment, so the ring keeps spinning.
		if (!"1".equals(resCode)) {// 失败
			if ("-1".equals(resCode)) {
				resCode = "-3";// 拒绝
			}
			onPayFail(resCode);
		} else {// 成功
			if ("0".equals(orderStatus)) {
				// 5秒后发送查询状态请求
				startDelayedQuery();
			} else if ("-1".equals(orderStatus)) {// 失败
				onPayFail(orderStatus);
			} else if ("1".equals(orderStatus)) {// 交易成功
				onPaySuccess(orderStatus);
			} else {
				// Any other order status is reported as failure code -1.
				onPayFail("-1");
			}
		}
	}

	/**
	 * Reads a status-query reply the same way as handlePayResponse. A status other than -1 or 1,
	 * such as 0, shows the unknown screen with manual refresh instead of scheduling another query.
	 */
	public void handleStatusResponse() {
		String resCode = "";
		String orderStatus = "";
		try {
			resCode = payStatusJson.getString("结果");
			orderStatus = payStatusJson.getString("订单状态");
			failMessage = payStatusJson.getString("显示错误信息");
			appOrderId = payStatusJson.getString("订单号_输出");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!"1".equals(resCode)) {// 失败
			if ("-1".equals(resCode)) {
				resCode = "-3";// 拒绝
			}
			onPayFail(resCode);
		} else {// 成功
				// 订单状态
			if ("-1".equals(orderStatus)) {// 失败
				onPayFail(orderStatus);
			} else if ("1".equals(orderStatus)) {// 交易成功
				onPaySuccess(orderStatus);
			} else {
				// The status passed in becomes resultCode; for example, 0 for an order that is
				// still pending.
				showUnknownStatus(orderStatus);
			}
		}
	}

	/**
	 * 设置延迟5秒
	 */
	public void startDelayedQuery() {
		// The thread sleeps 5000 ms before it calls queryConsumeStatus.
		DelayedQueryThread queryThread = new DelayedQueryThread(this);
		queryThread.start();
	}

	/**
	 * 发送交易请求
	 */
	public void requestPay() {
		// Runs on PayRequestThread. With no network, -2 makes ResultHandler stop the animation and
		// show failure, and nothing is sent.
		if (!PayPluginHelper.isNetworkConnected(WeiXinPayResultActivity.this)) {
			resultHandler.sendEmptyMessage(-2);
		} else {
			// Cleared before sending; PayResponseCallback replaces it when a reply arrives.
			payResponseJson = new JSONObject();
			// 封装请求数据
			String req = PaymentJsonBuilder.wechatScanPay(this, appSign, deviceInfo, amount, payeeNo,
					payeeName, payeeSign, weiXinCode);

			// 获取request
			OrderRequest request = new OrderRequest(WeiXinPayResultActivity.this);
			DebugLog.log("微信消费请求数据" + req);
			request.addParam("req", req);

			// 获取RequestManager对象
			RequestManager requestManager = RequestManager.getInstance();

			// 发送请求
			requestManager.send(request, new PayResponseCallback(this));
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is visible only after a success or failure screen, so this returns
		// RESULT_CANCELED with the response JSON.
		if (v.getId() == R.id.nav_btn_back) {
			returnResult();
		}
		if (v.getId() == R.id.btn_complete) {
			// Dispatches on the button text that showSuccess, showFailure or showUnknownStatus
			// last set.
			String text = ((Button) v).getText().toString();
			if ("继续收款".equals(text)) {
				returnSuccess();
			} else if ("手动刷新".equals(text)) {
				// Hidden while the query runs so it is not tapped again; the query runs on its own
				// thread.
				completeButton.setVisibility(View.GONE);
				QueryStatusThread queryThread = new QueryStatusThread(this);
				queryThread.start();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_weixinpay_result);
		// Order matters: the intent data must be read before initViews shows the amount and before
		// PayRequestThread builds the request.
		readIntentExtras();
		initViews();
		PayRequestThread requestThread = new PayRequestThread(this);
		requestThread.start();
	}

	/** 监听物理按键 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Until a final result is shown, the back key is consumed and the payment screen stays;
		// after that, the result is returned before the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultReady) {
				returnResult();
				return super.onKeyUp(keyCode, event);
			} else {
				return true;
			}

		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
