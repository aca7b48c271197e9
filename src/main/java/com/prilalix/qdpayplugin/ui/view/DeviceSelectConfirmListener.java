package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

/**
 * Confirm opens the swipe page using the adxType from the current selection.
 */
class DeviceSelectConfirmListener implements View.OnClickListener {
    final DeviceSelectView deviceSelectView;

	DeviceSelectConfirmListener(DeviceSelectView deviceSelectView) {
		this.deviceSelectView = deviceSelectView;
	}

	@Override
	public void onClick(View v) {
        deviceSelectView.openDeviceNumberView();
	}
}
