/*
 * Applies the device list outcome on the looper it was given. Message 1 ends the progress
 * indicator, fills and enables the spinner and shows the confirm button, and -1 ends progress and
 * shows the server's message. Other codes are ignored.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prilalix.util.DialogUtil;

class DriverListHandler extends Handler {
	final DeviceSelectView selectView;

	DriverListHandler(DeviceSelectView deviceSelectView, Looper looper) {
		super(looper);
		this.selectView = deviceSelectView;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			selectView.dismissProgress();
			selectView.spinner.setEnabled(true);

			selectView.setSpinnerItems(selectView.items);

			selectView.confirmButton.setVisibility(View.VISIBLE);

			break;
		case -1: {
			selectView.dismissProgress();
			DialogUtil.showMessage(selectView.activity, selectView.deviceListResult.getMsg(), null);
			break;
		}
		}
	}
}
