/*
 * Builds the balance-query request. The constructor packs its string arguments, plus the phone
 * model, system version and kernel version read at call time, into one JSON object. It stores that
 * JSON text as the req parameter of the BaseRequest. When the base class asks for a handler,
 * createResponse makes a BalanceResponseTask, which parses the reply through BalanceResponseParser
 * into a BalanceResult.
 */
package com.prilalix.qdpayplugin.balance;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询余额请求
 */
public class BalanceQueryTask extends BaseRequest {

	BalanceResponseTask task;

	public BalanceQueryTask(Context context,ResultListener listener,String appSign,
							String clientOrderId, String orderId,
							String deviceNo, String mobileDeviceNo,
							String extension, String extraInfo, String cardNo,
							String cardPassword,String trackData,String location,
							String driverType,String businessId,String businessName,
							String businessMobile,String businessEmail,String businessAuthenticationToken,
							String deviceInfo, String clientTerminalNo,String clientChannel) {
		super(context,listener);

		// Arguments must be passed in exactly buildRequestJson's order: all are Strings, so a
		// swapped pair still compiles but sends values under the wrong keys.
		String queryStr = buildRequestJson(context,appSign,clientOrderId,orderId,deviceNo,mobileDeviceNo,extension,extraInfo,
				cardNo,cardPassword,trackData,location,driverType,businessId,businessName,
				businessMobile,businessEmail,businessAuthenticationToken,deviceInfo,clientTerminalNo,clientChannel);
		// 请求内容含卡密码和商户凭证，不写入日志
		PayPluginHelper.logDebug("query>>>>>");
		// The whole JSON text is sent as one parameter named req, not as separate fields.
		this.addParam("req", queryStr);
	}

	@Override
	public Response createResponse() {
		// Each call makes a fresh handler and overwrites task with it.
		task = new BalanceResponseTask(this);
		return task;
	}

	public String buildRequestJson(Context context,String appSign,String clientOrderId, String orderId,
								   String deviceNo, String mobileDeviceNo,
								   String extension, String extraInfo, String cardNo,
								   String cardPassword,String trackData,String location,
								   String driverType,String businessId,String businessName,
								   String businessMobile,String businessEmail,String businessAuthenticationToken,
								   String deviceInfo, String clientTerminalNo,String clientChannel) {
		// Each argument goes under a fixed @-prefixed key; org.json's put removes a key whose
		// value is null, so a null argument drops that key from the request instead of sending it
		// empty.
		JSONObject query = new JSONObject();
		try {
            //http接口参数
            query.put("schema", "\u4e2d\u95f4\u4ef6");
            query.put("type", "\u67e5\u4f59\u989d");
            query.put("@appsign", appSign);
            query.put("@\u8ba2\u5355\u53f7", orderId);
            query.put("@\u8bbe\u5907\u7f16\u53f7", deviceNo);
			query.put("@\u79fb\u52a8\u8bbe\u5907\u7f16\u53f7", mobileDeviceNo);
			query.put("@\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7", clientOrderId);
			query.put("@\u9644\u52a0\u4fe1\u606f", extraInfo);
			query.put("@\u5361\u53f7", cardNo);
			query.put("@\u78c1\u9053\u4fe1\u606f", trackData);
			query.put("@\u4f4d\u7f6e\u4fe1\u606f", location);
			query.put("@\u5361\u5bc6\u7801", cardPassword);
			query.put("@\u5546\u6237\u7f16\u53f7", businessId);
			query.put("@\u5546\u6237\u540d\u79f0", businessName);
			query.put("@\u5546\u6237\u624b\u673a\u53f7", businessMobile);
			query.put("@\u5546\u6237\u90ae\u7bb1", businessEmail);
			query.put("@\u5546\u6237\u8bbf\u95ee\u51ed\u8bc1", businessAuthenticationToken);
			query.put("@\u9a71\u52a8\u7c7b\u578b", driverType);
			//手机型号
			query.put("@\u624b\u673a\u578b\u53f7", DebugLog.getPhoneModelAndVersion()[0]);
			query.put("@\u624b\u673a\u7cfb\u7edf", "android");
			//手机系统版本
			query.put("@\u624b\u673a\u7cfb\u7edf\u7248\u672c", DebugLog.getPhoneModelAndVersion()[1]);
			query.put("@\u5bc6\u7801\u7b7e\u540d", "");
            query.put("@\u8bbe\u5907\u4fe1\u606f", deviceInfo);
			// This is the only use of the Context argument in the builder.
			query.put("@\u5185\u6838\u7248\u672c\u53f7", DebugLog.getKernelVersion(context));
			query.put("@\u5e94\u7528\u7248\u672c\u53f7", "");
			query.put("@\u6784\u5efa\u7248\u672c\u53f7", "");
			query.put("@\u5ba2\u6237\u7aef\u7ec8\u7aef\u7f16\u53f7", clientTerminalNo);
			query.put("@\u5ba2\u6237\u7aef\u6e20\u9053", clientChannel);
			query.put("@ip", "");

            //http接口输出参数
            query.put("@\u8f93\u5165\u65b9\u5f0f", "021");
            query.put("@\u8ba2\u5355\u72b6\u6001", "?");
            query.put("@\u63a5\u53e3\u540d\u79f0", "?");
            query.put("@\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7_\u8f93\u51fa", "?");
            query.put("@\u8ba2\u5355\u53f7_\u8f93\u51fa", "?");
            query.put("@\u4f59\u989d_\u8f93\u51fa", "?");
            query.put("@\u4fee\u6539\u65f6\u95f4_\u8f93\u51fa", "?");
            query.put("@\u5361\u53f7_\u8f93\u51fa", "?");
            query.put("@\u5907\u6ce8_\u8f93\u51fa", "?");
            query.put("@\u7ed3\u679c", "?");
            query.put("@\u7ed3\u679c\u63cf\u8ff0", "?");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return query.toString();
	}
}
