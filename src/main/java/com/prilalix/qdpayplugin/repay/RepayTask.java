/*
 * Links a repayment request to RepayParser: createParser returns a new parser on each call, which
 * reads the response into a RepayResult.
 */
package com.prilalix.qdpayplugin.repay;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class RepayTask extends ParsedResponse{

	public RepayTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new RepayParser();
	}
	
}
