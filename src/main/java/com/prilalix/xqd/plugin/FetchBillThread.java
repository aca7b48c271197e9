package com.prilalix.xqd.plugin;

import com.prilalix.service.PublicPayService;

import org.json.JSONObject;

class FetchBillThread extends Thread {

	final PublicPayPlugin plugin;
	FetchBillThread(PublicPayPlugin publicPayPlugin) {
		plugin = publicPayPlugin;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500L);

			// payType 1, 2, 3 map to "water", "electricity", "gas"; any other value keeps the
			// previous serviceType.
			new PublicPayService(plugin.cordova.getActivity());

			// 按缴费类型获取数据
			if (1 == plugin.payType){
				plugin.serviceType = "water";
			}else if (2 == plugin.payType){
				plugin.serviceType = "electricity";
			}else if (3 == plugin.payType){
				plugin.serviceType = "gas";
			}
			JSONObject json = PublicPayService.query(plugin.cordova.getActivity(), plugin.serviceType);
			// A null query result (no reply) offers a retry through message -9. "result" holds JSON
			// text that is parsed again.
			if (json != null) {
				String resultText = json.getString("result");
				JSONObject jsonObject = new JSONObject(resultText);
				plugin.handleResponse(jsonObject);
			} else {
				plugin.errorMessage = "error";
				plugin.handler.sendEmptyMessage(-9);
			}
		} catch (Exception e) {

			e.printStackTrace();
			// An unreadable result still answers the page.
			plugin.dismissLoading();
			plugin.callbackContext.error(plugin.failCode);
		}
	}
}
