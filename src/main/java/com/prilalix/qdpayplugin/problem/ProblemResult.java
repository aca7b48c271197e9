/*
 * Holds the answer data string and the problem list that ProblemParser fills, on top of the code
 * and message kept by ApiResult.
 */
package com.prilalix.qdpayplugin.problem;

import org.json.JSONArray;

import com.prilalix.model.ApiResult;

public class ProblemResult extends ApiResult
{
  private String answerData;
  private JSONArray problemList;

  public void setProblemList(JSONArray problemList)
  {
    this.problemList = problemList;
  }

  public JSONArray getProblemList()
  {
    return this.problemList;
  }

  public void setAnswerData(String answerData)
  {
    this.answerData = answerData;
  }

  public String getAnswerData()
  {
    return this.answerData;
  }
}
