package com.prilalix.qdpayplugin.keydownload;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedRequest;
import com.prilalix.net.request.ResponseParser;

/**
 * Response side of KeyDownloadRequest; it parses the reply with KeyDownloadResponseParser.
 */
public class KeyDownloadTask extends ParsedRequest {

	public KeyDownloadTask(BaseRequest baseIODiseRequest) {
		super(baseIODiseRequest);
	}

	@Override
	public ResponseParser createParser() {
		return new KeyDownloadResponseParser();
	}

}
