/*
 * ApiResult plus the client order number that SignUploadParser fills from '客户端订单号_输出' or
 * 'pbcclientgid'.
 */
package com.prilalix.qdpayplugin.signupload;

import com.prilalix.model.ApiResult;

public class SignUploadResult extends ApiResult {

	private String clientOrderNoOutput;

	/**
	 * @param clientOrderNoOutput
	 *            要设置的 clientOrderNoOutput
	 */
	public void setClientOrderNoOutput(String clientOrderNoOutput) {
		this.clientOrderNoOutput = clientOrderNoOutput;
	}

}
