/*
 * Ties a request to ProblemParser; each createParser call returns a new parser, so no parsed
 * result is shared between responses.
 */
package com.prilalix.qdpayplugin.problem;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class ProblemTask extends ParsedResponse
{
  public ProblemTask(BaseRequest request)
  {
    super(request);
  }

  @Override
  public ResponseParser createParser()
  {
    return new ProblemParser();
  }
}
