/*
 * Confirms the serial number shown on the device number page and returns it to the caller with
 * result "1".
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.qdpayplugin.QDPayPluginActivity;

class DeviceNumberConfirmListener implements View.OnClickListener {

    final DeviceNumberView deviceNumberView ;
    final QDPayPluginActivity activity;

	DeviceNumberConfirmListener(DeviceNumberView deviceNumberView, QDPayPluginActivity activity) {
		this.deviceNumberView = deviceNumberView;
        this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 序列号不为空时返回
		String serialNumber = deviceNumberView.numberText.getText().toString();
        // An empty field does nothing; the driver is torn down before the result is sent.
        if(!"".equals(serialNumber)){
            QDDrveSo.getInstance(activity).onDestroy();
            //发送序列号
            activity.sendDeviceNumberResult("1","",serialNumber);
        }

	}

}
