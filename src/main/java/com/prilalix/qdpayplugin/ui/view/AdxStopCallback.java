/*
 * Dialog action that stops the card reader driver thread, reaching the driver singleton through
 * the handler's view activity.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

class AdxStopCallback implements HelpActionListener {
    final DeviceNumberHandler deviceNumberHandler;

	AdxStopCallback(DeviceNumberHandler deviceNumberHandler) {
		this.deviceNumberHandler = deviceNumberHandler;
	}

	@Override
	public void onAction() {
		QDDrveSo.getInstance(deviceNumberHandler.deviceNumberView.activity).stopAdxThread();
	}
}
