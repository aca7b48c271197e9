/*
 * Builds the request for a consume call. The constructor passes every caller value to
 * buildConsumeJson, which packs them into one JSON string together with fixed values and device
 * details read through DebugLog. That string is registered as the single "req" parameter of the
 * BaseRequest. createResponse then binds this request to a ConsumeTask, whose parser reads the
 * reply. Result keys and keys ending in "_输出" are sent with "?" as their value and are filled in
 * the reply.
 */
package com.prilalix.qdpayplugin.consume;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRequest extends BaseRequest {

	/**
	 * Holds the ConsumeTask built by the latest createResponse call; each call replaces it.
	 */
	ConsumeTask task;

	public ConsumeRequest(Context mContext, ResultListener resultLis,
			String appsign, String clientgid, String orderId, String devno,
			String tdevno, String paymoney, String pnuminfo, String extraInfo,
			String cardno, String cdata, String location, String cardPassword,
			String receiptPhone, String payeeno, String payeename,
			String payeremail, String payeephone, String payeesign,
			String payerno, String devOSInfo, String memo, String pbctradeno,
			String paytoken, String drvtype, String sso, String deviceInfo,
			String userAuthentication, String clientTerminalNo,
			String clientChannel) {
		super(mContext, resultLis);
		// Arguments are forwarded in the exact order buildConsumeJson declares them, and all are
		// Strings, so a swapped pair still compiles and sends values under the wrong keys.
		String jsonConsume = buildConsumeJson(
				mContext,
				appsign,
				clientgid,
				orderId,
				devno,
				tdevno,
				paymoney,
				pnuminfo,
				extraInfo,
				cardno,
				cdata,
				location,
				cardPassword,
				receiptPhone,
				payeeno,
				payeename,
				payeremail,
				payeephone,
				payeesign,
				payerno,
				devOSInfo,
				memo,
				pbctradeno,
				paytoken,
				drvtype,
				sso,
				deviceInfo,
				userAuthentication,
				clientTerminalNo,
				clientChannel
				);
		// 请求中含卡密码和磁道信息，不写入日志
		PayPluginHelper.logDebug("消费");

		// The whole payload is one string parameter named "req", so a new field is added as a key
		// in buildConsumeJson, not as another addParam call.
		addParam("req", jsonConsume);
	}

	@Override
	public Response createResponse() {

		// A new task bound to this request is created on every call.
		task = new ConsumeTask(this);

		return task;
	}

	/**
	 * With Android's org.json, put with a null value removes the key, so a null argument leaves
	 * that key out of the JSON instead of sending null.
	 */
	public String buildConsumeJson(Context mContext, String appsign, String clientgid, String orderId, String devno, String tdevno,
			String paymoney, String pnuminfo, String extraInfo, String cardno, String cdata, String location, String cardPassword,
			String receiptPhone, String payeeno, String payeename, String payeremail, String payeephone, String payeesign, 
			String payerno, String devOSInfo, String memo, String pbctradeno, String paytoken, String drvtype, String sso, 
			String deviceInfo, String userAuthentication, String clientTerminalNo, String clientChannel) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The two keys without "@" select the call, schema "中间件" and type "消费"; every other
			// key is an "@"-prefixed argument or output slot.
			jsonObject.put("schema", "中间件");
			jsonObject.put("type", "消费");

			jsonObject.put("@appsign", appsign);
			jsonObject.put("@订单号", orderId);
			jsonObject.put("@设备编号", devno);
			jsonObject.put("@移动设备编号", tdevno);
			jsonObject.put("@客户端订单号", clientgid);

			// The amount is copied as the caller's text, with no formatting or range check here.
			jsonObject.put("@金额", paymoney);
			jsonObject.put("@附加信息", extraInfo);
			jsonObject.put("@卡号", cardno);
			jsonObject.put("@磁道信息", cdata);
			jsonObject.put("@位置信息", location);
			jsonObject.put("@卡密码", cardPassword);
			jsonObject.put("@接收凭证手机号", receiptPhone);
			jsonObject.put("@商户编号", payeeno);
			jsonObject.put("@商户名称", payeename);
			jsonObject.put("@商户访问凭证", payeesign);
			jsonObject.put("@驱动类型", drvtype);
			// Index 0 of DebugLog.getPhoneModelAndVersion is stored as the phone model and index 1
			// as the system version; the method is called once for each key.
			jsonObject.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
			jsonObject.put("@手机系统", "android");
			jsonObject.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);

			// These keys get fixed values in every request, not caller input.
			jsonObject.put("@密码签名", "");
			jsonObject.put("@设备信息", deviceInfo);
			jsonObject.put("@大精灵产品验证绑定标识", "0");
			// Network type and kernel version are read from the Context when the JSON is built,
			// not when the request is sent.
			jsonObject.put("@联网类型", DebugLog.getNetworkType(mContext));
			jsonObject.put("@内核版本号", DebugLog.getKernelVersion(mContext));
			jsonObject.put("@应用版本号", "");
			jsonObject.put("@构建版本号", "");
			jsonObject.put("@客户端终端编号", clientTerminalNo);
			jsonObject.put("@客户端渠道", clientChannel);
			jsonObject.put("@ip", "");
			jsonObject.put("@输入方式", "021");

			// 输出参数占位
			jsonObject.put("@客户端订单号_输出", "?");
			// The reply is expected to use these names without "@"; ConsumeResponseParser reads,
			// for example, "订单号_输出" when the reply contains "结果".
			jsonObject.put("@订单号_输出", "?");
			jsonObject.put("@订单状态", "?");
			jsonObject.put("@卡号_输出", "?");
			jsonObject.put("@卡别", "?");
			jsonObject.put("@卡名称_输出", "?");
			jsonObject.put("@商户编号_输出", "?");
			jsonObject.put("@商户名称_输出", "?");
			jsonObject.put("@商户访问凭证_输出", "?");
			jsonObject.put("@修改时间", "?");
			jsonObject.put("@金额_输出", "?");
			jsonObject.put("@备注", "?");
			jsonObject.put("@接口名称", "?");
			// The parser's check for "结果" in the reply decides which of its two key layouts it
			// reads.
			jsonObject.put("@结果", "?");
			jsonObject.put("@结果描述", "?");

		} catch (JSONException e) {
			// On a JSONException the trace is printed and the partly filled object is still
			// serialized, so the caller gets incomplete JSON rather than an exception.
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

}
