/*
 * Turns the card reader driver's numeric status codes, posted by DeviceNumberView, into UI changes
 * on the main thread and into the next driver command. Detection success (2) or initialization (4)
 * starts the driver thread, or for adxType 1 asks directly for the device number. A serial number
 * message (36) fills the text field and reveals the confirm button, while disconnection (0) clears
 * them. Codes with no case are ignored.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prilalix.util.DialogUtil;
import com.prilalix.qdpayplugin.receiver.PhoneStatReceiver;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

class DeviceNumberHandler extends Handler {
    final DeviceNumberView deviceNumberView;

	DeviceNumberHandler(DeviceNumberView deviceNumberView, Looper looper) {
        super(looper);
		this.deviceNumberView = deviceNumberView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 36:// 采集到序列号
			deviceNumberView.dismissProgress();
			// onMessage posts only non-empty serials, so the check below repeats that guard.
			String serialNumber = (String) msg.obj;

			if (!"".equals(serialNumber)) {
				deviceNumberView.swipeProgressView.showStatus(true, 6);
				deviceNumberView.numberText.setText(serialNumber);
				deviceNumberView.confirmButton.setVisibility(View.VISIBLE);

			}
			break;

		case 3:
			deviceNumberView.dismissProgress();
			QDDrveSo.getInstance(deviceNumberView.activity).getAdxStatus();
			break;
		case 2: // 成功
			PayPluginHelper.logDebug("小精灵检测正常请匀速刷卡");
			// Icon flag: true on the first swipe, or later when no data is being received; e.g. a
			// second swipe while receiving gives showStatus(false, 2).
			if (QDDrveSo.getInstance(deviceNumberView.activity).isFirstBrush() == true) {
				deviceNumberView.swipeProgressView.showStatus(true, 2);
			} else {
				if (QDDrveSo.getInstance(deviceNumberView.activity).isOnReceiveData()) {
					deviceNumberView.swipeProgressView.showStatus(false, 2);
				} else {
					deviceNumberView.swipeProgressView.showStatus(true, 2);
				}
			}

			// adxType is the value given to the view; type 1 reads the device number at once
			// instead of starting the driver thread.
			if (deviceNumberView.adxType == 1) {
				deviceNumberView.swipeProgressView.showStatus(true, 6);

				QDDrveSo.getInstance(deviceNumberView.activity).getDeviceNumber();

			} else {

				QDDrveSo.getInstance(deviceNumberView.activity).startAdxThread();
			}
			break;

		case 14:
			BasePage topPage = (BasePage) deviceNumberView.navigator.getPageStack().peek();
			PayPluginHelper.logDebug("当前界面22：" + topPage);
			// The progress dialog is shown only while this view is on top, so a late message does
			// not cover another page.
			if (topPage instanceof DeviceNumberView) {
				deviceNumberView.postProgress(deviceNumberView.activity, "提示", "正在获取数据，请稍候");
			}
			break;
		case 0:// 设备未连接
			PayPluginHelper.logKeyValue(DeviceNumberView.TAG, "请插入设备");
			deviceNumberView.swipeProgressView.showStatus(false, 0);
			deviceNumberView.numberText.setText("");
			// Hiding confirm along with the cleared text keeps a serial from an unplugged device
			// from being returned.
			deviceNumberView.confirmButton.setVisibility(View.GONE);
			break;
		case 13: {

			deviceNumberView.dismissProgress();
			BasePage lastPage = (BasePage) deviceNumberView.navigator.getPageStack().peek();
			PayPluginHelper.logDebug("当前界面：" + lastPage);
			if (lastPage instanceof DeviceNumberView) {
				// No dialog during a phone call, but the status icon still changes.
				if (PhoneStatReceiver.inCall == false) {

					String title = deviceNumberView.activity.getResources().getString(
							R.string.qd_elfmsg7);
					String message = deviceNumberView.activity.getResources().getString(
							R.string.qd_elfmsg8);

					DialogUtil.showDialog(deviceNumberView.activity, title, message,
							"确认", null, null, null);
				}
				deviceNumberView.swipeProgressView
						.showStatus(false, 13);
			}
		}
			break;
		case 1:// 设备检测中
			PayPluginHelper.logKeyValue(DeviceNumberView.TAG, "正在检测设备...");
			deviceNumberView.swipeProgressView.showStatus(false, 1);
			break;

		case -21:
			deviceNumberView.dismissProgress();
			DialogUtil.show(deviceNumberView.activity, "无法对应驱动",
					new AdxStopCallback(this));
			break;
		case -5:// 双向设备用单向驱动
			deviceNumberView.dismissProgress();
			PayPluginHelper.logKeyValue(DeviceNumberView.TAG, "双向设备用单向驱动!");
			QDDrveSo.getInstance(deviceNumberView.activity).stopAdxThread();
			deviceNumberView.swipeProgressView.showStatus(false, -5);
			break;
		case 4:// 设备初始化成功等待刷卡
			if (QDDrveSo.getInstance(deviceNumberView.activity).isFirstBrush() == true) {
				deviceNumberView.swipeProgressView.showStatus(true, 4);
			} else {
				if (QDDrveSo.getInstance(deviceNumberView.activity).isOnReceiveData()) {
					deviceNumberView.swipeProgressView.showStatus(false, 4);
				} else {
					deviceNumberView.swipeProgressView.showStatus(true, 4);
				}
			}
			QDDrveSo.getInstance(deviceNumberView.activity).startAdxThread();
			break;
		case -1:
			deviceNumberView.dismissProgress();
			deviceNumberView.swipeProgressView.showStatus(false, 0);
			break;
		}
	}
}
