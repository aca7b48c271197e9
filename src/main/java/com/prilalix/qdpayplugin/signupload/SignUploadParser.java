/*
 * Reads a signature upload reply into a SignUploadResult. Code, message and client order number
 * come from '结果', '结果描述' and '客户端订单号_输出'. When '结果' is absent they come from 'rescode', 'resmsg'
 * and 'pbcclientgid'.
 */
package com.prilalix.qdpayplugin.signupload;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

public class SignUploadParser implements ResponseParser {

	SignUploadResult result;

	@Override
	public ApiResult getResult() {
		return result;
	}

	@Override
	public void parse(JSONObject json) {
		// Replaced on each parse; getResult returns null until parse has run.
		result = new SignUploadResult();
		if (json.has("结果")) {
			result.setCode(PayPluginHelper.getJsonString(json, "结果"));
			result.setMessage(PayPluginHelper.getJsonString(json, "结果描述"));
			result.setClientOrderNoOutput(PayPluginHelper.getJsonString(json, "客户端订单号_输出"));
		} else {
			result.setCode(PayPluginHelper.getJsonString(json, "rescode"));
			result.setMessage(PayPluginHelper.getJsonString(json, "resmsg"));
			result.setClientOrderNoOutput(PayPluginHelper.getJsonString(json, "pbcclientgid"));
		}
	}

}
