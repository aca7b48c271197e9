/*
 * Response for a phone upload request; its createParser supplies a PhoneUploadParser to read the
 * reply.
 */
package com.prilalix.qdpayplugin.phoneupload;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class PhoneUploadTask extends ParsedResponse {

	public PhoneUploadTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new PhoneUploadParser();
	}
}
