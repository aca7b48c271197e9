/*
 * Links a driver-list request to its parser: ParsedResponse obtains a new DriverListParser through
 * createParser.
 */
package com.prilalix.qdpayplugin.driver;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class DriverResponseTask extends ParsedResponse {

	public DriverResponseTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new DriverListParser();
	}
}
