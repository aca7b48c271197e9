/*
 * Runs the page where the user picks a card reader model before reading its serial number.
 * Construction shows an empty, disabled spinner and a hidden confirm button, then queries the
 * driver list with the app sign. DeviceSpinnerSelectListener records the adxType of the selected
 * entry, and openDeviceNumberView pushes a DeviceNumberView with it. Back reports an empty result
 * "0" instead of popping.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.prilalix.util.DialogUtil;
import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.db.DbManager;
import com.prilalix.qdpayplugin.driver.DriverListQueryTask;
import com.prilalix.qdpayplugin.driver.DriverListResult;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备号界面
 */
public class DeviceSelectView extends BasePage {
    DriverListResult deviceListResult;
    /**
     * Stays 0 until an entry is selected, so confirming earlier opens the next page with type 0.
     */
    int adxType = 0;
    public Handler driverListHandler = new DriverListHandler(this, Looper.getMainLooper());
    Spinner spinner;
    DbManager styleConfig;
    Button confirmButton;
	/**
	 * Raw list read by position in DeviceSpinnerSelectListener; it has to be the list shown in the
	 * spinner for a position to name the shown entry.
	 */
	List items;

	public DeviceSelectView(QDPayPluginActivity activity, PageController pageController) {
		super(activity, pageController);
		this.activity = activity;
		this.pageController = pageController;


		this.styleConfig = activity.getDbAdapter();
		
		// 布局文件载入
		View rootView = LayoutInflater.from(activity).inflate(R.layout.payplugin_select_device_number, null);

		spinner = (Spinner) rootView.findViewById(R.id.payplugin_select_device_number_spinner1);
		confirmButton = (Button) rootView.findViewById(R.id.payplugin_select_device_number_button1);
		confirmButton.setVisibility(View.GONE);
		confirmButton.setOnClickListener(new DeviceSelectConfirmListener(this));
		spinner.setEnabled(false);

		spinner.setOnItemSelectedListener(new DeviceSpinnerSelectListener(this));


		//设置默认值
		items = new ArrayList<>();
		setSpinnerItems(items);


		super.setContentView(rootView);
		
		// Runs after setContentView, so the request starts only once the page layout is complete.
		fetchDeviceNumber();
		
	}


	private void fetchDeviceNumber() {
		postProgress(activity, "提示", "正在获取编号，请稍候");

		String sign = getApp().getAppSign();
		DriverListQueryTask task = new DriverListQueryTask(activity, this, sign);

		RequestManager.getInstance().sendRequest(task, new DriverListCallback(this));
	}

    /**
     * Either failure closes the progress from fetchDeviceNumber and shows the message; the spinner
     * stays empty and disabled.
     */
    @Override
    public void onRequestFailure(BaseHttpRequest request, String errorMessage) {
        dismissProgress();


        DialogUtil.show(activity, errorMessage, null);
    }

    /**
     * 设置下拉框的内容
     */
    public void setSpinnerItems(List data) {
        // A new adapter is built on each call around the given list, which it reads by reference.
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onNetworkError(BaseHttpRequest request, String errorMessage) {
        dismissProgress();


        DialogUtil.show(activity, errorMessage, null);
    }
	@Override
	public void onShown() {
		PayPluginHelper.logDebug("QDPluginEqdeviceNoView--onShow");
		pageController.getTitleButton().setVisibility(View.VISIBLE);
		pageController.getTitleButton().setOnClickListener(new DeviceSelectBackListener(this));
		super.onShown();
	}
	


	public void openDeviceNumberView() {
		// 进入获取设备号界面
		activity.setElfinCode("");

		PayPluginHelper.logDebug("Constants.adxTypeId:" + PayPluginHelper.matchedDriverVersion);
		DeviceNumberView deviceNumberView = new DeviceNumberView(activity, pageController, adxType);

		pageController.pushPage(deviceNumberView);
	}

	@Override
    public void onBack() {
    	//返回空的编号,异常返回
		activity.sendDeviceNumberResult("0", "","");
    }
	
}
