/*
 * Turns a card repayment reply into a ProblemResult for getResult. parse accepts two layouts, one
 * keyed by '结果' and one by 'rescode'/'resmsg'. In both it normalises problem_list to a JSONArray,
 * wrapping a lone object in a one-element array.
 */
package com.prilalix.qdpayplugin.cardrepay;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRepayParser implements ResponseParser {

	private ProblemResult result;

	@Override
	public ApiResult getResult() {
		return result;
	}

	@Override
	public void parse(JSONObject json) {
		result = new ProblemResult();
		// Starts empty, so an absent or unreadable problem_list still yields an empty array, never
		// null.
		JSONArray problemList = new JSONArray();
		if (json.has("结果")) {

			result.setCode(PayPluginHelper.getJsonString(json, "结果"));
			result.setMessage(PayPluginHelper.getJsonString(json, "结果描述"));
			result.setAnswerData(PayPluginHelper.getJsonString(json, "answer_data_输出"));
			try {
				if (json.has("problem_list")) {
					problemList = json.getJSONArray("problem_list");
				}
			} catch (Exception e) {
				// problem_list 也可能是单个对象
				if (json.optJSONObject("problem_list") != null) {
					problemList.put(json.optJSONObject("problem_list"));
				}
			}
			result.setProblemList(problemList);
		} else {
			result.setCode(PayPluginHelper.getJsonString(json, "rescode"));
			result.setMessage(PayPluginHelper.getJsonString(json, "resmsg"));
			result.setAnswerData(PayPluginHelper.getJsonString(json, "answer_data"));
			try {
				// getJSONArray throws when the key is absent as well as when it holds an object.
				// In the absent case the fallback getJSONObject also fails, that error is ignored,
				// and the array stays empty.
				problemList = json.getJSONArray("problem_list");
			} catch (Exception e) {
				// problem_list 也可能是单个对象
				try {
					problemList.put(json.getJSONObject("problem_list"));
				} catch (JSONException e1) {
				}
			}

			result.setProblemList(problemList);
		}

	}
}
