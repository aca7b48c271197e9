package com.prilalix.qdpayplugin.repay;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedRequest;
import com.prilalix.net.request.ResponseParser;

/**
 * Ties the repayment request to RepayParser. Each call gives a new parser.
 */
public class RepayTask extends ParsedRequest{

	public RepayTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new RepayParser();
	}
	
}
