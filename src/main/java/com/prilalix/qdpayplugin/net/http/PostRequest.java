/*
 * HTTP request that is always sent as POST and whose reply is parsed into a JsonResponse, which
 * exposes the body as a JSONObject.
 */
package com.prilalix.qdpayplugin.net.http;

import android.content.Context;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.Response;

/**
* 支付插件网络请求,继承BaseHttpRequest
*
*/
public class PostRequest extends BaseHttpRequest {

	public PostRequest(Context context) {
		super(context);
	}

	@Override
	public Response createResponse() {
		return new JsonResponse(this);
	}
	
	@Override
    public String getMethod() {
		return "POST";
    };
    
}
