/*
 * Response built by KeyDownloadRequest.createResponse; each createParser call returns a new
 * KeyDownloadResponseParser for ParsedResponse.
 */
package com.prilalix.qdpayplugin.keydownload;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class KeyDownloadTask extends ParsedResponse {

	public KeyDownloadTask(BaseRequest request) {
		super(request);
	}

	@Override
	public ResponseParser createParser() {
		return new KeyDownloadResponseParser();
	}

}
