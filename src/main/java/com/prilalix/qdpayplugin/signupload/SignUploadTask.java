/*
 * Response for a signature upload request; its createParser supplies a SignUploadParser to read
 * the reply.
 */
package com.prilalix.qdpayplugin.signupload;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class SignUploadTask extends ParsedResponse {

	public SignUploadTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new SignUploadParser();
	}

}
