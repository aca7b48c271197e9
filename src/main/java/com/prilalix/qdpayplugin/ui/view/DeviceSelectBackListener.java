/*
 * Title-bar back handler for the device select page; a click calls onBack, which reports result
 * "0" with no number.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class DeviceSelectBackListener implements View.OnClickListener {
    final DeviceSelectView deviceSelectView;

	DeviceSelectBackListener(DeviceSelectView deviceSelectView) {
        this.deviceSelectView = deviceSelectView;
    }

	@Override
	public void onClick(View v) {
		deviceSelectView.onBack();
	}
}
