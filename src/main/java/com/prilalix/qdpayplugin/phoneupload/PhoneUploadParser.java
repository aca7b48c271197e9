/*
 * Fills a PhoneUploadResult from the reply to a phone number upload. Replies keyed by '结果' give
 * only code and message. Otherwise code and message come from 'rescode' and 'resmsg', along with
 * the pbcclientgid and receivephone fields.
 */
package com.prilalix.qdpayplugin.phoneupload;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

public class PhoneUploadParser implements ResponseParser {

	PhoneUploadResult result;

	@Override
	public ApiResult getResult() {
		return result;
	}

	@Override
	public void parse(JSONObject json) {
		// A fresh result on each call, so getResult reflects only the latest parse and is null
		// before any.
		result = new PhoneUploadResult();
		if (json.has("结果")) {
			result.setCode(PayPluginHelper.getJsonString(json, "结果"));
			result.setMessage(PayPluginHelper.getJsonString(json, "结果描述"));
		} else {
			result.setCode(PayPluginHelper.getJsonString(json, "rescode"));
			result.setMessage(PayPluginHelper.getJsonString(json, "resmsg"));
			result.setPbcClientGid(PayPluginHelper.getJsonString(json, "pbcclientgid"));
			result.setReceivePhone(PayPluginHelper.getJsonString(json, "receivephone"));
		}
	}

}
