/*
 * Fills a new KeyDownloadResponse from the reply on each parse. It reads Chinese keys when "结果" is
 * present and lowercase keys otherwise. getResult returns the latest result, or null before any
 * parse.
 */
package com.prilalix.qdpayplugin.keydownload;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

public class KeyDownloadResponseParser implements ResponseParser {

	KeyDownloadResponse response;

	@Override
	public ApiResult getResult() {
		return response;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		response = new KeyDownloadResponse();
		if (jsonObject.has("结果")) {
			response.setResultCode(PayPluginHelper.getJsonString(jsonObject, "结果"));
			response.setResultMessage(PayPluginHelper.getJsonString(jsonObject, "结果描述"));

			// 输出
			response.setDeviceNo(PayPluginHelper.getJsonString(jsonObject, "设备编号_真实"));
			response.setPublicKey(PayPluginHelper.getJsonString(jsonObject, "公钥"));
			response.setPrivateKey(PayPluginHelper.getJsonString(jsonObject, "私钥"));

		} else {
			response.setResultCode(PayPluginHelper.getJsonString(jsonObject, "rescode"));
			response.setResultMessage(PayPluginHelper.getJsonString(jsonObject, "resmsg"));

			// 输出
			response.setDeviceNo(PayPluginHelper.getJsonString(jsonObject, "usereqno"));
			response.setPublicKey(PayPluginHelper.getJsonString(jsonObject, "publickey"));
			response.setPrivateKey(PayPluginHelper.getJsonString(jsonObject, "privatekey"));

		}
	}

}
