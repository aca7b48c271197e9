/*
 * Uploads a signature track for a client order. The constructor builds a JSON body and registers
 * it as 'req'. createResponse returns a SignUploadTask with a SignUploadParser attached.
 */
package com.prilalix.qdpayplugin.signupload;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUploadRequest extends BaseRequest {

	SignUploadTask task;

	public SignUploadRequest(Context context, ResultListener resultListener, String appSign, String clientOrderNo, String signTrack) {
		super(context, resultListener);
		String req = buildRequest(appSign, clientOrderNo, signTrack);
		// The whole body, signature track included, goes to the debug log.
		PayPluginHelper.logDebug("上传签名：" + req);
		this.addParam("req", req);
	}

	@Override
	public Response createResponse() {
		task = new SignUploadTask(this);
		task.setParser(new SignUploadParser());
		return task;
	}
	
	/**
	 * On a JSONException the stack trace is printed and whatever was added is still returned. The
	 * '?' keys name the outputs SignUploadParser reads back without the '@'.
	 */
	public String buildRequest(String appSign, String clientOrderNo, String signTrack){
		JSONObject json = new JSONObject();
		try {
			json.put("schema", "中间件");
			json.put("type", "消费_上传签名");
			json.put("@appsign", appSign);
			json.put("@客户端订单号", clientOrderNo);
			json.put("@签名轨迹", signTrack);
			// 返回值
			json.put("@客户端订单号_输出", "?");
			json.put("@结果", "?");
			json.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
