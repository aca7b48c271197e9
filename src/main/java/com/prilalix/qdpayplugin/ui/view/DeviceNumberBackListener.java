/*
 * Title-bar back button handler for the device number page; a click runs the view's onBack, which
 * releases the driver.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class DeviceNumberBackListener implements View.OnClickListener {
    final DeviceNumberView deviceNumberView ;

	DeviceNumberBackListener(DeviceNumberView deviceNumberView) {
		this.deviceNumberView = deviceNumberView;
	}

	@Override
	public void onClick(View v) {
		deviceNumberView.onBack();
	}
}
