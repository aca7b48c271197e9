/*
 * JSON response type of OrderRequest that exposes the parsed body under two accessor names.
 */
package com.prilalix.xqd.publicpay.net;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.qdpayplugin.net.http.JsonResponse;

import org.json.JSONObject;

/**
 * 订单请求的json响应;getResultJson/getResponseJson均返回整个响应json
 *
 */
public class PublicPayResponse extends JsonResponse {

	public PublicPayResponse(BaseHttpRequest req) {
		super(req);
	}

	public JSONObject getResultJson() {
		// Both accessors return the same object, so either name sees the same changes.
		return getJson();
	}

	public JSONObject getResponseJson() {
		return getJson();
	}
}
