/*
 * POST request whose URL is fixed at construction, with form parameters added by name, and whose
 * response is parsed as JSON.
 */
package com.prilalix.xqd.publicpay.net;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.net.http.PostRequest;
import com.prilalix.util.DebugLog;

/**
 * 订单请求: POST到中间件地址(DebugLog.serverUrl),表单字段req为请求json,响应为PublicPayResponse
 *
 */
public class OrderRequest extends PostRequest {

	public OrderRequest(Context context) {
		super(context);
		setUrl(DebugLog.serverUrl);
	}

	@Override
	public Response createResponse() {
		// This is the type CompleteBindingCallback casts to when the result code is 0.
		return new PublicPayResponse(this);
	}

	public void putParam(String name, String value) {
		addParam(name, value);
	}
}
