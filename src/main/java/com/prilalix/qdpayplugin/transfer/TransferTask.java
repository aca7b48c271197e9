/*
 * Ties a request to TransferParser; each createParser call returns a new parser, so parsed results
 * are never shared between responses.
 */
package com.prilalix.qdpayplugin.transfer;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class TransferTask extends ParsedResponse
{
  public TransferTask(BaseRequest request)
  {
    super(request);
  }

  @Override
  public ResponseParser createParser()
  {
    return new TransferParser();
  }
}
