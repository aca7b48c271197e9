/*
 * Links a balance request to its parser: the ParsedResponse base obtains a new
 * BalanceResponseParser through createParser.
 */
package com.prilalix.qdpayplugin.balance;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

/**
 * 查余额返回接收器
 */
public class BalanceResponseTask extends ParsedResponse {

	public BalanceResponseTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new BalanceResponseParser();
	}
}
