/*
 * Runs the page that reads a card reader's serial number. The constructor builds the layout,
 * configures the QDDrveSo singleton with this view as both listeners, and initializes the driver
 * once. Driver callbacks then post status codes and serial numbers to statusHandler, a
 * DeviceNumberHandler on the main looper that updates the status layout and confirm button.
 * Leaving through onBack destroys the driver before popping the page.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.DeviceNumberBean;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.CardBrushStatusLayout;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.callback.CodeCallback;
import com.prilalix.qdpayplugin.ui.callback.MessageCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

/**
 * 刷卡界面
 */
public class DeviceNumberView extends BasePage implements MessageCallback,
		CodeCallback {
	static String TAG = "System.out";
	PageController navigator;
	CardBrushStatusLayout swipeProgressView;
	Button confirmButton;
	TextView numberText;
	private DeviceNumberBean deviceNumberBean;
	/**
	 * Driver type passed to QDDrveSo; DeviceNumberHandler reads it to choose between reading the
	 * number and starting the driver thread.
	 */
	int adxType = 0;
	private View rootView;

	public DeviceNumberView(QDPayPluginActivity activity,
			PageController pageController, final int adxType) {
		super(activity, pageController);
		navigator = pageController;
		this.adxType = adxType;

		deviceNumberBean = this.getApp().getClientDeviceNumberBean();

		// 布局文件载入
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.payplugin_get_device_number, null);
		LinearLayout linearLayout = (LinearLayout) rootView
				.findViewById(R.id.payplugin_get_device_number_linearLayout_1);
		numberText = (TextView) rootView
				.findViewById(R.id.payplugin_get_device_number_textview_2);
		// 显示刷卡进度
		swipeProgressView = new CardBrushStatusLayout(activity);
		swipeProgressView.getImagelinearLayout().setVisibility(View.GONE);
		// 获取按钮
		confirmButton = (Button) rootView
				.findViewById(R.id.payplugin_get_device_number_button1);

		// The default label is used when there is no bean or its text is the empty string.
		if (deviceNumberBean != null
				&& !"".equals(deviceNumberBean.getBtnText())) {
			// 更改按钮名字
			confirmButton.setText(deviceNumberBean.getBtnText());

		} else {
			confirmButton
					.setText(R.string.payplugin_get_device_number_button_text);
		}

		// Stays hidden until DeviceNumberHandler receives a serial number.
		confirmButton.setVisibility(View.GONE);
		confirmButton.setOnClickListener(new DeviceNumberConfirmListener(this,activity));

		// Everything the layout file put in this container is replaced by the status layout alone.
		linearLayout.removeAllViews();
		linearLayout.addView(swipeProgressView);

		PayPluginHelper.logDebug("刷卡界面:currentAdxType" + adxType);

		// 执行驱动
		PayPluginHelper.logDebug("执行 QDDrveSo  初始化");

		QDDrveSo.getInstance(activity).setCurrentAdxType(adxType);

		// Each new page resets the shared driver state: empty elfin number, first-swipe flag on,
		// and this view as both listeners.
		QDDrveSo.getInstance(activity).setElfinNum("");
		QDDrveSo.getInstance(activity).setDriveListener(this);
		QDDrveSo.getInstance(activity).setFirstBrush(true);
		QDDrveSo.getInstance(activity).setElfinSatatusListener(this);

		PayPluginHelper.logDebug("QDDrveSo.isInitADX:" + QDDrveSo.getInstance(activity).isInitADX());
		// initADX runs only if the singleton is not initialized yet, so reopening the page reuses
		// the driver.
		if (QDDrveSo.getInstance(activity).isInitADX() == false) {
			QDDrveSo.getInstance(activity).initADX();
		}
		super.setContentView(rootView);

	}

	@Override
	public void onMessageWithCode(String _trackData, int statusCode) {
		PayPluginHelper.logDebug("setTrackData:" + _trackData
				+ " status: " + statusCode);
	}

	@Override
	public void onPayDetails(String cardNum, String elfinNum,
			String deviceType, String publicKey, String privateKey,
			String trackData) {
	}

	@Override
	public void onCode(int statuscode) {
		PayPluginHelper.logDebug("swipe 监听");
		// Only these codes are forwarded; others from this callback are dropped, while onErrorCode
		// forwards every code.
		if (statuscode == -1 || statuscode == 0 || statuscode == 1
				|| statuscode == 2 || statuscode == 4 || statuscode == 13
				|| statuscode == -21 || statuscode == -5) {
			this.statusHandler.sendEmptyMessage(statuscode);
		}
	}

	/**
	 * Field initializers run before the constructor body, so the handler already exists when the
	 * driver receives this view as its listener.
	 */
	public Handler statusHandler = new DeviceNumberHandler(this, Looper.getMainLooper());

	@Override
	public void onErrorCode(int errcode) {
		PayPluginHelper.logDebug("中转handle值：" + errcode);
		statusHandler.sendEmptyMessage(errcode);
	}

	@Override
	public void onMessage(String serialNumber) {
		PayPluginHelper.logKeyValue(TAG, "QDSwipeView+serialNumber:"
				+ serialNumber);

		// A null or empty serial posts nothing, leaving the field and confirm button unchanged.
		if (serialNumber != null && !"".equals(serialNumber)) {
			Message message = new Message();
			message.obj = serialNumber;
			message.what = 36;
			statusHandler.sendMessage(message);
		}

	}

	@Override
	public void onShown() {

		navigator.getTitleButton().setVisibility(View.VISIBLE);
		navigator.getTitleButton().setOnClickListener(
				new DeviceNumberBackListener(this));
		super.onShown();
	}

	@Override
	public void onBack() {
		PayPluginHelper.logDebug("QDPluginpayGetDeviceNumberView--onBack");
		QDDrveSo.getInstance(activity).onDestroy();
		super.onBack();
	}
}
