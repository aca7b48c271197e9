package com.prilalix.qdpayplugin.problem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Fills a ProblemResult from either response shape. Both branches end with a non-null problem
 * list.
 */
public class ProblemParser implements ResponseParser
{
  private ProblemResult result;

  @Override
  public ApiResult getResult()
  {
    return this.result;
  }

  @Override
  public void parse(JSONObject json)
  {
    // A fresh result on every parse, so values from an earlier response never carry into
    // getResult.
    this.result = new ProblemResult();
    JSONArray problemList = new JSONArray();
    // responses come either with Chinese keys or with plain ones
    if (json.has("结果"))
    {
      this.result.setResultCode(PayPluginHelper.getJsonString(json, "结果"));
      this.result.setResultMessage(PayPluginHelper.getJsonString(json, "结果描述"));
      // Reads answer_data_输出, the output field ProblemRequest asks the server to return.
      this.result.setAnswerData(PayPluginHelper.getJsonString(json, "answer_data_输出"));
      try
      {
        // Without problem_list the empty array created above is kept.
        if (json.has("problem_list"))
          problemList = json.getJSONArray("problem_list");
      }
      catch (Exception e)
      {
        // a single entry may be sent as an object instead of an array
        if (json.optJSONObject("problem_list") != null)
          problemList.put(json.optJSONObject("problem_list"));
      }
      this.result.setProblemList(problemList);
    }
    else
    {
      this.result.setResultCode(PayPluginHelper.getJsonString(json, "rescode"));
      this.result.setResultMessage(PayPluginHelper.getJsonString(json, "resmsg"));
      this.result.setAnswerData(PayPluginHelper.getJsonString(json, "answer_data"));
      try
      {
        // If the key is missing or holds neither an array nor an object, the empty list stays.
        problemList = json.getJSONArray("problem_list");
      }
      catch (Exception e)
      {
        // a single entry may be sent as an object instead of an array
        try
        {
          problemList.put(json.getJSONObject("problem_list"));
        }
        catch (JSONException ignored)
        {
        }
      }
      this.result.setProblemList(problemList);
    }
  }
}
