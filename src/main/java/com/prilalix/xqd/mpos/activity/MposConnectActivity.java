/*
 * Runs the card-reader connection screen for one transaction request. onCreate parses the request
 * JSON from the launching Intent, builds the views and registers a receiver. It then either starts
 * TransactionService or shows an upgrade prompt, depending on saved firmware data. The request
 * fields, the chosen reader serial and MAC, and the device info live in fields that
 * startTransactionService copies into the service Intent. Three display methods switch the same
 * views between the connecting, connected and disconnected layouts. Results go back to the caller
 * as a response string extra with RESULT_OK, and back reports a cancel for transfer, repayment and
 * pay requests.
 */
package com.prilalix.xqd.mpos.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.net.RequestManager;
import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.util.Md5Util;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;
import com.prilalix.xqd.message.PaymentJsonBuilder;
import com.prilalix.xqd.publicpay.net.OrderRequest;
import com.prilalix.xqd.util.PayResultFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MPOS连接界面。主要进行蓝牙连接请求
 */

public class MposConnectActivity extends Activity implements OnClickListener {
	static String trackType = "0";

	/**
	 * Taken from connectImage's background in initViews, so that background must be an
	 * AnimationDrawable or the cast fails.
	 */
	AnimationDrawable connectAnimation;// 动画变量

	private ImageView connectImage;// 动画组件——连接中
	private ImageView connectFailImage;// 动画组件——连接失败
	private RelativeLayout connectLayout;// 连接界面布局

	private RelativeLayout connectOkLayout;// 静态图显示布局
	private RelativeLayout connectMsgLayout;// mpos连接状态
	private TextView connectMsgText;
	TextView titleText;// 页面标题
	private TextView repayStateText;// 交易状态显示
	private TextView repayMoneyText;// 交易金额显示
	private TextView repayTimeText;// 交易时间显示
	private TextView payInfoText;// 支付信息显示
	private TextView repayRecordNoText;// 无记录提示
	private RelativeLayout repayRecordDetailLayout;// 记录详细信息布局

	private Button connectButton;
	private Button backButton;// 后退按键
	private Button navRightButton;
	private Button refreshButton;

	private StatusBroadcastReceiver statusReceiver;// 状态广播接收器
	/**
	 * Stays empty unless parseRequest finds an mpos entry with a serial, and an empty value makes
	 * onCreate stop before the views are built.
	 */
	private String currentSn = "";// 当前连接的mpos sn号
	/**
	 * Used as a Bluetooth address by unpairIfBonded; the reset button does nothing while it is
	 * null or empty.
	 */
	private String currentMac = "";// 绑定硬件的mac地址
	private String requestStr = "";// 请求数据包
	/**
	 * Replaced in parseRequest by the launching Intent's extra, which picks the page title and
	 * decides whether back reports a cancel.
	 */
	String requestType = "consume";// 请求类型
	private String deviceInfo = "";// 设备系统信息
	String responseStr = "";// 返回结果数据包
	/**
	 * Splits handleBluetoothRecovery into two steps: the first call unbonds and restarts, and the
	 * next call reports failure. Each reset press clears it first.
	 */
	private boolean recovering = false;
	private String displayText = "";
	private String addInfo = "";
	/**
	 * Like addInfo, passed to the service as given, and left empty when the request lacks the key
	 * or holds null.
	 */
	private String payMoney = "";
	/**
	 * Built on the main looper, so messages handled by ConnectHandler run on the UI thread, where
	 * the views may be touched.
	 */
	Handler mainHandler = new ConnectHandler(this, Looper.getMainLooper());

	/**
	 * description: 发送应用内广播
	 * 
	 * @param context
	 *            应用上下文
	 * @param intent
	 *            Intent对象
	 */
	private void sendLinkBroadcast(Context context, Intent intent) {
		// The action ends with this app's package name, so only receivers registered for that
		// exact suffixed action match it.
		intent.setAction("com.prilalix.intent.action.GE_TUI_ACTION_LINK"
				+ context.getPackageName());
		context.sendBroadcast(intent);
	}

	private boolean removeDeviceBond(BluetoothDevice dev)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		// removeBond is not in the public BluetoothDevice API, so it is found and called by
		// reflection. Lookup or call failures reach the caller as checked exceptions.
		Method removeBond = BluetoothDevice.class.getMethod("removeBond");
		return (Boolean) removeBond.invoke(dev);
	}

	final void showToast(String msg) {
		// OrderStatusCallback calls this from the request's worker thread.
		runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show());
	}

	/**
	 * description:初始化控件 --
	 */
	private void initViews() {
		// mpos连接界面组件初始化
		connectImage = (ImageView) findViewById(R.id.iv_mpos_connect);
		connectFailImage = (ImageView) findViewById(R.id.iv_mpos_connect_fail);
		connectLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect);
		connectOkLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect_ok);
		connectMsgLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect_msg);
		connectMsgText = (TextView) findViewById(R.id.tv_connect_msg);
		titleText = (TextView) findViewById(R.id.nav_title);
		connectButton = (Button) findViewById(R.id.btn_connect);
		backButton = (Button) findViewById(R.id.nav_btn_back);
		navRightButton = (Button) findViewById(R.id.nav_btn_right);
		refreshButton = (Button) findViewById(R.id.btn_repay_record_fresh);
		// 记录详细信息显示布局
		repayRecordDetailLayout = (RelativeLayout) findViewById(R.id.rl_repay_record_detail);
		// 消费返回详细信息显示布局（默认不显示）
		consumeDetailLayout = (LinearLayout) findViewById(R.id.ll_consume_detail);
		consumeDetailLayout.setVisibility(View.GONE);
		repayStateText = (TextView) findViewById(R.id.tv_repay_state_value);
		repayMoneyText = (TextView) findViewById(R.id.tv_repay_money_value);
		repayTimeText = (TextView) findViewById(R.id.tv_repay_time_value);
		payInfoText = (TextView) findViewById(R.id.tv_pay_info_value);
		repayRecordNoText = (TextView) findViewById(R.id.tv_repay_record_no);
		findViewById(R.id.tv_more).setOnClickListener(this);
		backButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		// Reads currentSn, so parseRequest must already have run.
		connectMsgText.setText(currentSn + " 连接中...");
		// 重置按钮默认不显示
		navRightButton.setText("重置");
		navRightButton.setVisibility(View.GONE);// 重置按钮
		connectButton.setVisibility(View.GONE);// 连接MPOS按钮

		// The button text doubles as its state: onConnect checks whether it starts with 连接 to
		// decide what a press does.
		connectButton.setText("连接MPOS " + currentSn);// sn号显示

		connectFailImage.setVisibility(View.GONE);
		connectImage.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.VISIBLE);
		connectOkLayout.setVisibility(View.GONE);

		// 设置连接中动画背景
		connectAnimation = (AnimationDrawable) connectImage.getBackground();
		connectImage.setVisibility(View.VISIBLE);// 中间连接显示动画
		// Starting the animation is posted to the image's queue rather than called here, so it
		// runs after the view has been attached.
		connectImage.post(new AnimationStartRunnable(this));
		// 页面标题
		if ("query".equals(requestType)) {
			titleText.setText("查余额");
		} else if ("transferv2".equals(requestType)) {
			titleText.setText("转账");
		} else if ("repaymentv2".equals(requestType)) {

			titleText.setText("还款");
		} else if ("pay".equals(requestType)) {
			titleText.setText(displayText);
		} else {
			// Every request type except the four named above, including the default consume and a
			// null type, lands here. It fills the trade-result panel using the payeeNo that
			// parseRequest has already set.
			titleText.setText("收单");
			showTradeResult();
		}
	}

	/**
	 * 取消绑定
	 */
	private void unpairIfBonded() {
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(currentMac);
		// Only a device that is currently bonded is unbonded. A reflection failure is printed and
		// ignored, so recovery still goes on to restart the service.
		if (d.getBondState() == BluetoothDevice.BOND_BONDED) {
			try {
				removeDeviceBond(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every extra comes from the current fields, so parseRequest and the deviceInfo assignment in
	 * onCreate must run before the first call. Note that the device-info key is spelled
	 * deviceinfo, all in lower case.
	 */
	final void startTransactionService() {
		Intent intent = new Intent(this, TransactionService.class);
		intent.putExtra("requestStr", requestStr);
		intent.putExtra("requestType", requestType);
		intent.putExtra("currentSn", currentSn);
		intent.putExtra("currentMac", currentMac);
		intent.putExtra("deviceinfo", deviceInfo);
		intent.putExtra("addInfo", addInfo);
		intent.putExtra("payMoney", payMoney);
		this.startService(intent);
	}

	/**
	 * description:数据包处理
	 *
	 */
	@SuppressWarnings("unchecked")
	private void parseRequest() {
		requestStr = getIntent().getStringExtra("requestStr");
		requestType = getIntent().getStringExtra("requestType");
		DebugLog.log("requestStr:" + requestStr);
		DebugLog.log("requestType:" + requestType);
		try {
			JSONArray listSnJSONArray;

			String jsonStr = "";
			ArrayList snList = new ArrayList();
			ArrayList macList = new ArrayList();

			JSONObject jsonObject = new JSONObject(requestStr);
			// Kept in a shared static so queryTradeStatus can later pass it to PaymentJsonBuilder;
			// optString gives an empty string when appSign is absent.
			PayResultFormatter.apiToken = jsonObject.optString("appSign");
			if (jsonObject.has("listSn") && !jsonObject.isNull("listSn")) {
				// getString returns an inline array as its JSON text, so reparsing accepts both a
				// real array and a string holding one.
				jsonStr = jsonObject.getString("listSn");
				listSnJSONArray = new JSONArray(jsonStr);
				// 只取第一个mpos设备
				detect: for (int i = 0; i < listSnJSONArray.length(); i++) {
					JSONObject json = listSnJSONArray.getJSONObject(i);
					if (!"mpos".equals(json.getString("设备类型"))) {
						continue;
					}
					if (json.has("小精灵编号")
							&& !"".equals(json.getString("小精灵编号"))) {
						DebugLog.log("已经绑定的设备" + json.getString("小精灵编号"));
						snList.add(json.getString("小精灵编号"));
						if (json.getString("mac地址") != null) {
							macList.add(json.getString("mac地址"));
						}
					}
					// Stops at the first mpos entry, whether or not it had a serial. Example: for
					// a pos entry, then an mpos entry with an empty serial, then an mpos entry
					// with serial A1, the loop stops at the second entry. snList stays empty and
					// the screen closes.
					break detect;
				}

				// payeeNo is read only inside the listSn branch; it later keys the saved trade
				// record read by showTradeResult and queryTradeStatus.
				if (jsonObject.has("payeeNo")) {
					payeeNo = jsonObject.getString("payeeNo");
				}

				// At most one serial is collected, so index 0 is the chosen reader together with
				// its MAC.
				if (!snList.isEmpty()) {
					currentSn = (String) snList.get(0);
					currentMac = (String) macList.get(0);
					DebugLog.log("currentSn" + currentSn + "currentMac" + currentMac);
				}
			}
			if (jsonObject.has("displayInfo")
					&& !jsonObject.isNull("displayInfo")) {
				JSONArray ja = jsonObject.getJSONArray("displayInfo");
				// Only the first displayInfo element is used. An empty array throws here, and the
				// catch then skips the addInfo and payMoney reads below.
				JSONObject jo = ja.getJSONObject(0);
				displayText = jo.getString("content");

			}
			if (jsonObject.has("addInfo") && !jsonObject.isNull("addInfo")) {
				addInfo = jsonObject.getString("addInfo");
			}
			if (jsonObject.has("payMoney") && !jsonObject.isNull("payMoney")) {
				payMoney = jsonObject.getString("payMoney");
			}
		} catch (JSONException e) {
			// A parse failure keeps whatever fields were set before it and still reaches the
			// serial check that may close the screen.
			e.printStackTrace();
		}
		// Without a serial number the screen closes. finish() only schedules that, so onCreate
		// stops itself when the screen is finishing.
		if ("".equals(currentSn)) {
			finish();
		}
	}

	/**
	 * 蓝牙重置：首次解除绑定并重启服务，再次调用时显示连接失败
	 */
	final void handleBluetoothRecovery() {
		if (!recovering) {
			// 显示正在恢复连接

			showToast(getResources().getString(
					(R.string.mpos_blue_tooth_recovery)));

			// Hides the reset button while recovery runs; the failure branch shows it again
			// through showDisconnectedState.
			navRightButton.setVisibility(View.GONE);
			// 取消绑定
			unpairIfBonded();
			// 先停止服务
			stopTransactionService();

			startTransactionService();

			// Set only after the restart, so the next call made without a reset press takes the
			// failure branch.
			recovering = true;
		} else {
			showToast(getResources().getString(
					(R.string.mpos_blue_tooth_open_fail)));
			stopTransactionService();
			showDisconnectedState();
		}

	}

	/**
	 * 注册状态广播接收器
	 */
	private void registerStatusReceiver() {
		// The null check keeps this to a single registration, matching the one unregister in
		// onDestroy, which resets the field.
		if (statusReceiver == null) {
			statusReceiver = new StatusBroadcastReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.qiadnai.xqd.intent.action.mpos.exit");

			// Maximum priority puts this receiver first among ordered-broadcast receivers of this
			// action; RECEIVER_NOT_EXPORTED keeps other apps from reaching it.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * 停止服务
	 */
	final void stopTransactionService() {
		Intent intent = new Intent(this, TransactionService.class);
		stopService(intent);
	}

	/**
	 * The disconnect text starts with neither 连接 nor 停止, so the next press takes the last branch
	 * of onConnect.
	 */
	final void showConnectedState() {

		navRightButton.setVisibility(View.GONE);

		connectMsgLayout.setVisibility(View.GONE);
		connectOkLayout.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);

		connectButton.setVisibility(View.VISIBLE);// 连接MPOS按钮
		connectButton.setText("断开MPOS ");
		connectButton.setBackgroundResource(R.drawable.button_red_selector);

	}

	/**
	 * Brings back the reset button. The connect text starts with 连接 again, so a press reconnects.
	 */
	final void showDisconnectedState() {
		navRightButton.setVisibility(View.VISIBLE);
		connectMsgLayout.setVisibility(View.GONE);
		connectLayout.setVisibility(View.VISIBLE);
		connectOkLayout.setVisibility(View.GONE);
		connectButton.setVisibility(View.VISIBLE);

		connectFailImage.setVisibility(View.VISIBLE);
		connectImage.setVisibility(View.GONE);
		connectButton.setText("连接MPOS " + currentSn);// sn号显示
		connectButton.setBackgroundResource(R.drawable.button_green_selector);
	}

	/**
	 * Hides the connect button so no second press can arrive while connecting, and swaps the fail
	 * image back for the animation.
	 */
	final void showConnectingState() {
		connectMsgText.setText(currentSn + " 连接中...");
		connectMsgLayout.setVisibility(View.VISIBLE);
		navRightButton.setVisibility(View.GONE);
		connectButton.setVisibility(View.GONE);
		connectButton.setText("连接MPOS " + currentSn);// sn号显示
		connectFailImage.setVisibility(View.GONE);
		connectImage.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.VISIBLE);
		connectOkLayout.setVisibility(View.GONE);
		connectButton.setBackgroundResource(R.drawable.button_green_selector);
	}

	/**
	 * Set in parseRequest and null when the request has no payeeNo; it is the key for the saved
	 * trade record.
	 */
	String payeeNo;

	/**
	 * 
	 * description:设置交易记录的显示
	 *
	 */
	final void showTradeResult() {
		consumeDetailLayout.setVisibility(View.VISIBLE);
		// An empty result means nothing is saved under payeeNo, and the no-record text is shown
		// instead.
		String readString = DebugLog.getString(this, payeeNo, "");
		if (!"".equals(readString)) {
			try {
				JSONObject json = new JSONObject(readString);
				String consumeState = "";
				// Example: 结果 1 with 订单状态 0 shows 交易处理中 and the refresh button, whose press runs
				// queryTradeStatus. Any other 结果 shows 交易失败.
				if ("1".equals(json.getString("结果"))) {
					if ("1".equals(json.getString("订单状态"))) {
						consumeState = "交易成功";
						refreshButton.setVisibility(View.GONE);
					} else if ("0".equals(json.getString("订单状态"))) {
						consumeState = "交易处理中";
						refreshButton.setVisibility(View.VISIBLE);
					} else {
						consumeState = "交易失败";
						refreshButton.setVisibility(View.GONE);
					}
				} else {
					consumeState = "交易失败";
					refreshButton.setVisibility(View.GONE);
				}

				// A missing key throws during these updates, and the catch leaves the panel as far
				// as it got.
				repayRecordDetailLayout.setVisibility(View.VISIBLE);
				repayRecordNoText.setVisibility(View.GONE);
				repayTimeText.setText(json.getString("修改时间"));
				repayStateText.setText(consumeState);
				repayMoneyText.setText(json.getString("金额_输出") + " 元");
				payInfoText.setText(json.getString("卡号_输出"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			repayRecordNoText.setVisibility(View.VISIBLE);
			repayRecordDetailLayout.setVisibility(View.GONE);
		}
	}

	LinearLayout consumeDetailLayout;// 消费返回详细信息显示布局

	/**
	 * 返回结果数据包并关闭页面
	 */
	final void finishWithResult() {
		Intent intent = new Intent();
		// Sends responseStr as it stands, which is an empty string unless something has assigned
		// it.
		intent.putExtra("response", responseStr);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 取消支付，返回取消结果
	 */
	final void cancelWithResult() {
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("rescode", "0");
			resultJson.put("resmsg", "取消");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra("response", resultJson.toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * description:后退按钮
	 * 如果是转账、还款、支付则终止服务并且返回取消结果
	 * 
	 */
	private void onBack() {
		// Other request types close without calling setResult, so the caller gets the default
		// RESULT_CANCELED with no data.
		if ("transferv2".equals(requestType)
				|| "repaymentv2".equals(requestType)
				|| "pay".equals(requestType)) {
			stopTransactionService();
			cancelWithResult();
		}
		finish();
	}

	/**
	 * 返回结果页面（直接前一个页面）
	 */
	final void returnResponse() {
		Intent intent = new Intent();
		intent.putExtra("response", responseStr);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 检查mPOS固件升级信息，需要时弹出升级提示，否则启动交易服务
	 */
	private void checkFirmwareUpdate() {

		// The saved update info is keyed by a resource string plus the serial, so each reader has
		// its own entry. When nothing is saved, the service starts at once.
		String readString = DebugLog.getString(this,
				getResources().getString(R.string.mpos_update) + currentSn, "");
		String firmwareMd5 = "";
		boolean g2Exists = false;
		DebugLog.log("str:" + readString);
		if (!"".equals(readString)) {
			try {
				JSONObject json = new JSONObject(readString);

				// A record saved for another serial skips the firmware checks, and the service
				// starts below.
				if (json.getString("currentSn").equals(currentSn)) {

					if (json.has("升级列表")) {
						JSONArray firmwareList = json.getJSONArray("升级列表");
						if (firmwareList.length() > 0) {
							for (int i = 0; i < firmwareList.length(); i++) {
								JSONObject firmware = firmwareList
										.getJSONObject(i);
								// If several G2 entries exist, the MD5 of the last one is kept.
								if ("G2".equals(firmware.getString("类型"))) {
									g2Exists = true;
									firmwareMd5 = firmware.getString("MD5");
								}
							}
						}
					}
					// A record for this reader with no G2 entry shows the prompt at once, without
					// looking at any file.
					if (!g2Exists) {

						showUpgradeDialog();
						return;
					}
					String pathString = DebugLog.getStoragePath(this) + "/" + currentSn
							+ ".txt";
					File configFile = new File(pathString);
					// With no file, or with an empty digest, nothing is cleared and the service
					// starts below.
					if (configFile.exists()) {
						try {
							String md5Str = Md5Util
									.getMd5(new FileInputStream(pathString));

							if (!"".equals(md5Str)) {
								// Case is ignored, so hex digests match in either case. Example: a
								// G2 MD5 of ab12 and a file digest of AB12 show the prompt.
								if (md5Str.equalsIgnoreCase(firmwareMd5)) {

									showUpgradeDialog();
									return;
								} else {
									// On a mismatch the saved info for this reader is blanked and
									// the file deleted, so the next launch starts the service
									// without these checks.
									DebugLog.putString(
											this,
											getResources().getString(
													R.string.mpos_update)
													+ currentSn, "");
									DebugLog.deleteFile(this, pathString);
								}
							}
						} catch (FileNotFoundException e) {

							e.printStackTrace();
						}

					}

				}

			} catch (Exception e) {
				// Any parse or read error is printed, and the normal service start below still
				// runs.
				e.printStackTrace();
			}
		} else {// 进入正常流程

			startTransactionService();
			return;
		}
		startTransactionService();
	}

	/**
	 * Does not start the service itself; the confirm and cancel callbacks each receive this
	 * activity.
	 */
	private void showUpgradeDialog() {
		DialogUtil.showConfirmDialog(this, "提示", "mPOS需要升级", "确定", "取消",
				new StartUpdateCallback(this), new SkipUpdateCallback(this));
	}

	final void startUpdateActivity() {
		Intent intent = new Intent(this, MposUpdateConnectActivity.class);
		JSONObject updateRequest = null;

		try {
			// A copy of the request is sent with addInfo replaced by a fixed string. If requestStr
			// does not parse, the Intent goes out without extras.
			updateRequest = new JSONObject(requestStr);
			updateRequest.put("addInfo",
					"{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
			intent.putExtra("requestStr", updateRequest.toString());
			intent.putExtra("requestType", requestType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		startActivity(intent);
		finish();
	}

	public void queryTradeStatus() {
		DialogUtil.showProgressDialog(this, "交易查询中");
		// 读取订单信息
		String jsonStr = DebugLog.getString(this, payeeNo, "");
		String orderId = "";
		String amount = "";
		if (!"".equals(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				// The order id and amount are taken only from a pending record; otherwise they
				// stay empty and the query is still sent. Read errors are swallowed silently.
				if ("0".equals(json.getString("订单状态"))) {
					if (json.has("客户端订单号_输出")) {
						orderId = json.getString("客户端订单号_输出");
					}
					if (json.has("金额_输出")) {
						amount = json.getString("金额_输出");
					}
				}

			} catch (Exception e) {
			}
			jsonStr = PaymentJsonBuilder.queryConsumeStatus(this,
					PayResultFormatter.apiToken, orderId, currentSn, "DDDD", ""
							+ amount);

			OrderRequest request = new OrderRequest(this);

			DebugLog.log("jsonStr:" + jsonStr);
			// The query JSON goes in the req parameter, and the reply is handled by an
			// OrderStatusCallback that holds this activity.
			request.putParam("req", jsonStr);
			// 发送订单查询请求
			RequestManager.getInstance().execute(request,
					new OrderStatusCallback(this));

		}
	}

	/*
	 * description:导航栏及界面按钮点击响应
	 */
	@Override
	public void onClick(View v) {
		// 点击后退按钮
		if (v.getId() == R.id.nav_btn_back) {
			onBack();
		} else {
			if (v.getId() == R.id.nav_btn_right) {
				// Reset works only when a MAC is known. recovering is cleared first, so each press
				// starts again from the unbond step.
				if (currentMac == null || "".equals(currentMac)) {

				} else {
					recovering = false;
					handleBluetoothRecovery();
				}

			}
			if (v.getId() == R.id.btn_repay_record_fresh) {
				queryTradeStatus();
			}

			// Broadcasts a LINK command with a page path on the suffixed action, then closes
			// without setting a result.
			if (v.getId() == R.id.tv_more) {
				Intent intent = new Intent();
				intent.putExtra("cmd_name", "LINK");
				intent.putExtra("LINK", "/view/account/tradeRecord.html");
				sendLinkBroadcast(this, intent);
				finish();
			}
		}

	}

	/**
	 * 连接按钮
	 * 
	 * @param view
	 *            被点击的按钮
	 * 
	 */
	public void onConnect(View view) {
		// The action follows the button's current text. Example: 连接MPOS A1 shows the connecting
		// layout and starts the delayed thread. 断开MPOS stops the service and shows a disconnecting
		// message. A 停止 prefix stops the service and shows the disconnected layout at once.
		String buttonText = ((Button) view).getText().toString();
		if (buttonText.startsWith("连接")) {
			showConnectingState();
			new DelayedMessageThread(this).start();
		} else {
			if (buttonText.startsWith("停止")) {
				stopTransactionService();
				showDisconnectedState();
			} else {
				stopTransactionService();
				connectMsgText.setText(currentSn + " 正在断开连接...");
				connectMsgLayout.setVisibility(View.VISIBLE);
				connectButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_mpos_connection);

		// parseRequest must run before initViews, which reads requestType, currentSn and payeeNo.
		// If parseRequest closed the screen, nothing else is set up.
		parseRequest();
		if (isFinishing()) {
			return;
		}
		initViews();
		// Set before checkFirmwareUpdate, which may start the service with this value as an extra.
		deviceInfo = PayPluginHelper.buildDeviceInfo(this);
		registerStatusReceiver();
		checkFirmwareUpdate();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Unregisters only if a receiver is registered, then clears the field, matching the null
		// check in registerStatusReceiver.
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the default back handling does not also
		// run; other keys go to the superclass.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
