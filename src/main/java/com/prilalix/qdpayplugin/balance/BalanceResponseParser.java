/*
 * Turns the balance-query reply JSON into a BalanceResult, accepting either of two key sets. parse
 * must run before getResult, which otherwise returns null, and each parse call replaces the
 * previous result.
 */
package com.prilalix.qdpayplugin.balance;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

/**
 * 解析查询余额返回内容
 */
public class BalanceResponseParser implements ResponseParser {
	BalanceResult result;

	public BalanceResponseParser() {
	}

	@Override
	public ApiResult getResult() {
		return result;
	}

	@Override
	public void parse(JSONObject response) {

		result = new BalanceResult();
		// 返回中文字段名或英文字段名
		if (response.has("\u7ed3\u679c")) {
			result.setCode(PayPluginHelper.getJsonString(response, "\u7ed3\u679c"));
			result.setMessage(PayPluginHelper.getJsonString(response, "\u7ed3\u679c\u63cf\u8ff0"));
			result.setClientOrderId(PayPluginHelper.getJsonString(response, "\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7_\u8f93\u51fa"));
			result.setOrderId(PayPluginHelper.getJsonString(response, "\u8ba2\u5355\u53f7_\u8f93\u51fa"));
			result.setBalance(PayPluginHelper.getJsonString(response, "\u4f59\u989d_\u8f93\u51fa"));
			result.setRemark(PayPluginHelper.getJsonString(response, "\u5907\u6ce8_\u8f93\u51fa"));
		} else {
			result.setCode(PayPluginHelper.getJsonString(response, "rescode"));
			result.setMessage(PayPluginHelper.getJsonString(response, "resmsg"));
			result.setClientOrderId(PayPluginHelper.getJsonString(response, "pbcclientgid"));
			result.setOrderId(PayPluginHelper.getJsonString(response, "apporderid"));
			result.setBalance(PayPluginHelper.getJsonString(response, "cardbalance"));
			result.setRemark(PayPluginHelper.getJsonString(response, "remark"));
		}
	}
}
