/*
 * Turns a balance-query response into a ProblemResult with a result code, a message, answer data
 * and a problem list. getResult returns null until parse has run. Each parse call replaces the
 * previous result.
 */
package com.prilalix.qdpayplugin.balance;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser implements ResponseParser{
	
	private ProblemResult result; 
	@Override
	public ApiResult getResult() {
		return this.result;
	}

	@Override
	public void parse(JSONObject jsonObj) {
		result = new ProblemResult();
		JSONArray problemArr = new JSONArray();
		// A response that has the 结果 key is read through the Chinese key names. Any other response
		// falls back to rescode, resmsg and answer_data.
		if (jsonObj.has("结果")) {
			result.setResultCode(PayPluginHelper.getJsonString(jsonObj, "结果"));
			result.setResultMessage(PayPluginHelper.getJsonString(jsonObj, "结果描述"));
			result.setAnswerData(PayPluginHelper.getJsonString(jsonObj, "answer_data_输出"));
			try {
				if (jsonObj.has("problem_list")) {
					// If problem_list holds an object, getJSONArray throws and the catch below
					// wraps that object into the empty array. If the key is missing, the list
					// stays empty.
					problemArr = jsonObj.getJSONArray("problem_list");
				}
			} catch (Exception e) {
				// problem_list 也可能是单个对象
				if (jsonObj.optJSONObject("problem_list") != null) {
					problemArr.put(jsonObj.optJSONObject("problem_list"));
				}
			}
			result.setProblemList(problemArr);
		} else {
			result.setResultCode(PayPluginHelper.getJsonString(jsonObj, "rescode"));
			result.setResultMessage(PayPluginHelper.getJsonString(jsonObj, "resmsg"));
			result.setAnswerData(PayPluginHelper.getJsonString(jsonObj, "answer_data"));
			JSONObject problemObj = new JSONObject();
			try {
				// The key is not checked first here, so a missing problem_list also lands in the
				// catch, where getJSONObject throws as well and the list stays empty. For example,
				// {"rescode":"00","problem_list":{"id":1}} gives the list [{"id":1}].
				problemArr = jsonObj.getJSONArray("problem_list");
			} catch (Exception e) {
				// problem_list 也可能是单个对象
				try {
					problemObj = jsonObj.getJSONObject("problem_list");
					problemArr.put(problemObj);
				} catch (JSONException e1) {
				}
			}
			result.setProblemList(problemArr);
		}
		
	}

}
