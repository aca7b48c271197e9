package com.prilalix.qdpayplugin.consume;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedRequest;
import com.prilalix.net.request.ResponseParser;

/**
 * Response side of ConsumeRequest; it parses the reply with ConsumeResponseParser.
 */
public class ConsumeTask extends ParsedRequest {

	public ConsumeTask(BaseRequest baseIODiseRequest) {
		super(baseIODiseRequest);
	}

	@Override
	public ResponseParser createParser() {
		return new ConsumeResponseParser();
	}

}
