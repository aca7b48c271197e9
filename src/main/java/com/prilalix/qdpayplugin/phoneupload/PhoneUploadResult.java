/*
 * ApiResult carrying, besides code and message, the pbcclientgid and receivephone values that
 * PhoneUploadParser sets for replies without '结果'.
 */
package com.prilalix.qdpayplugin.phoneupload;

import com.prilalix.model.ApiResult;

public class PhoneUploadResult extends ApiResult {
	private String pbcClientGid;

	private String receivePhone;

	/**
	 * @param pbcClientGid
	 *            要设置的 pbcClientGid
	 */
	public void setPbcClientGid(String pbcClientGid) {
		this.pbcClientGid = pbcClientGid;
	}

	/**
	 * @param receivePhone
	 *            要设置的 receivePhone
	 */
	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}

}
