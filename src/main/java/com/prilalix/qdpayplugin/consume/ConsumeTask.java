/*
 * Response that ConsumeRequest.createResponse builds; ParsedResponse obtains a new
 * ConsumeResponseParser for it.
 */
package com.prilalix.qdpayplugin.consume;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class ConsumeTask extends ParsedResponse {

	public ConsumeTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new ConsumeResponseParser();
	}

}
