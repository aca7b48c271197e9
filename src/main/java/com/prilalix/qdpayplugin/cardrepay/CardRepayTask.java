/*
 * Response for a card repayment request; its createParser supplies a CardRepayParser to read the
 * reply.
 */
package com.prilalix.qdpayplugin.cardrepay;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class CardRepayTask extends ParsedResponse {

	public CardRepayTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new CardRepayParser();
	}

}
