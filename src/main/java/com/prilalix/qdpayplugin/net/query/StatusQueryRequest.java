/*
 * Builds the order status query. The constructor turns the arguments into one JSON string and
 * sends it as the single "req" parameter. The reply is handed to a StatusQueryTask, which parses
 * it into an OrderInfo.
 */
package com.prilalix.qdpayplugin.net.query;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 消费状态查询请求
*
*/
public class StatusQueryRequest extends BaseRequest {
    /**
     * Holds the latest task made by createResponse, so it stays null until a response is created.
     */
    StatusQueryTask task;

    public StatusQueryRequest(Context context, ResultListener listener, String appsign, String deviceNo,
    		String appOrderId, String cardNo, String amount, String cardType) {
        super(context, listener);
        // 请求数据
        String reqJson = buildRequest( appsign, deviceNo, appOrderId, cardNo, amount, cardType);
        PayPluginHelper.logDebug("reqFormat:" +reqJson);
        // The whole query travels as one form value named "req", not as separate fields.
        addParam("req", reqJson);
    }

    @Override
    public Response createResponse() {
        task = new StatusQueryTask(this);// 返回带解析类型的任务
        return task;
    }

    /**
     * 查询请求json数据
     * 
     * @return
     */
    public String buildRequest(String appsign, String deviceNo, String appOrderId, String cardNo, String amount, String cardType) {
		JSONObject json = new JSONObject();
		try {
			// The schema and type values are fixed and name the middleware operation being called.
			json.put("schema", "中间件");
			json.put("type", "消费_查看状态");
			// Input keys start with "@"; if an argument is null, JSONObject.put removes the key,
			// so that field is left out.
			json.put("@appsign", appsign);
			json.put("@\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7", appOrderId);
			json.put("@\u91d1\u989d", amount);
			json.put("@\u5361\u53f7", cardNo);
			json.put("@\u8bbe\u5907\u7f16\u53f7", deviceNo);

			// 输出字段，用"?"占位
			json.put("@\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7_\u8f93\u51fa", "?");
			json.put("@\u8ba2\u5355\u53f7_\u8f93\u51fa", "?");
			json.put("@\u8ba2\u5355\u72b6\u6001", "?");
			json.put("@\u5361\u53f7_\u8f93\u51fa", "?");
			json.put("@\u5361\u522b", "?");
			json.put("@\u5361\u540d\u79f0_\u8f93\u51fa", "?");

			json.put("@\u5546\u6237\u7f16\u53f7_\u8f93\u51fa", "?");
			json.put("@\u5546\u6237\u540d\u79f0_\u8f93\u51fa", "?");
			json.put("@\u5546\u6237\u8bbf\u95ee\u51ed\u8bc1_\u8f93\u51fa", "?");


			json.put("@\u4fee\u6539\u65f6\u95f4", "?");
			json.put("@\u91d1\u989d_\u8f93\u51fa", "?");
			json.put("@\u5907\u6ce8_\u8f93\u51fa", "?");
			json.put("@\u63a5\u53e3\u540d\u79f0", "?");
			json.put("@\u7ed3\u679c", "?");
			json.put("@\u7ed3\u679c\u63cf\u8ff0", "?");
		} catch (JSONException e) {
			// On a JSONException the keys added so far are still sent.
			e.printStackTrace();
		}
		return json.toString();
    }
}
