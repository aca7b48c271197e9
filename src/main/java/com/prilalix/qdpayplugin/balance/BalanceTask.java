/*
 * Links a balance request to BalanceParser: createParser returns a new parser on each call, and
 * that parser reads the response into a ProblemResult.
 */
package com.prilalix.qdpayplugin.balance;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class BalanceTask extends ParsedResponse {

	public BalanceTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new BalanceParser();
	}

}
