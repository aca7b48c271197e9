/*
 * Result of a key download: ApiResult's code and message plus the device number, public key and
 * private key strings set by KeyDownloadResponseParser.
 */
package com.prilalix.qdpayplugin.keydownload;

import com.prilalix.model.ApiResult;

public class KeyDownloadResponse extends ApiResult {

	private String deviceNo;
	private String publicKey;
	private String privateKey;

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

}
