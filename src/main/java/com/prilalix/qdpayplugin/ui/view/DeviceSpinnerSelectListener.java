/*
 * Records which card reader model is selected: the selected item's text is mapped through the
 * DbManager config to a driver type stored on the view and a device style stored on the app.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

class DeviceSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final DeviceSelectView deviceSelectView;

	DeviceSpinnerSelectListener(DeviceSelectView deviceSelectView) {
		this.deviceSelectView = deviceSelectView;
	}


	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		 //获取点击选项的值
	     String spinner_str = (String) deviceSelectView.items.get(position);

	    PayPluginHelper.logDebug("spinner_str:"+ deviceSelectView.items.get(position));
	     
	     
	    // The stored adxType is what openDeviceNumberView passes to the next page.
	    deviceSelectView.adxType = PayPluginHelper.selectDriverVersion(spinner_str,deviceSelectView.styleConfig);
	          
		int  eqstyle = PayPluginHelper.getDeviceStyle(spinner_str, deviceSelectView.styleConfig);
		deviceSelectView.getApp().setEqstyle(eqstyle);
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}
}
