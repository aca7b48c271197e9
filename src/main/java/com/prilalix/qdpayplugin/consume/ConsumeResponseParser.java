/*
 * Turns a consume reply's JSON into a ConsumeResponse. parse picks one of two key layouts. If the
 * object has "结果", it reads the Chinese keys that mirror the placeholders ConsumeRequest sends.
 * Otherwise it reads lowercase keys such as "rescode" and "paymoney". getResult returns whatever
 * the latest parse built, so it yields null until parse has run.
 */
package com.prilalix.qdpayplugin.consume;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONObject;

public class ConsumeResponseParser implements ResponseParser {

	/**
	 * Replaced on each parse call, so one parser instance holds only the latest result.
	 */
	ConsumeResponse response;

	@Override
	public ApiResult getResult() {
		return response;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// A fresh object per parse keeps values from an earlier reply from carrying over.
		response = new ConsumeResponse();

		// The key's presence, not its value, picks the layout; a reply with "结果" set to an empty
		// string still takes this branch.
		if (jsonObject.has("结果")) {
			// The result code and message go into the ApiResult fields; every value is read
			// through PayPluginHelper.getJsonString.
			response.setResultCode(PayPluginHelper.getJsonString(jsonObject, "结果"));
			response.setResultMessage(PayPluginHelper.getJsonString(jsonObject, "结果描述"));

			// 输出
			response.setClientOrderId(PayPluginHelper.getJsonString(jsonObject, "客户端订单号_输出"));
			response.setOrderId(PayPluginHelper.getJsonString(jsonObject, "订单号_输出"));
			response.setSuccessFlag(PayPluginHelper.getJsonString(jsonObject, "订单状态"));
			response.setCardNo(PayPluginHelper.getJsonString(jsonObject, "卡号_输出"));
			response.setCardType(PayPluginHelper.getJsonString(jsonObject, "卡别"));
			response.setBankCardName(PayPluginHelper.getJsonString(jsonObject, "卡名称_输出"));
			// This layout has no payee phone, payee email or payer keys, so those fields stay
			// null.
			response.setPayeeNo(PayPluginHelper.getJsonString(jsonObject, "商户编号_输出"));
			response.setPayeeName(PayPluginHelper.getJsonString(jsonObject, "商户名称_输出"));
			response.setPayeeSign(PayPluginHelper.getJsonString(jsonObject, "商户访问凭证_输出"));
			response.setAmount(PayPluginHelper.getJsonString(jsonObject, "金额_输出"));
			response.setModifyTime(PayPluginHelper.getJsonString(jsonObject, "修改时间"));
			response.setRemark(PayPluginHelper.getJsonString(jsonObject, "备注"));

		} else {
			// For the fallback layout, keys missing from the reply are still passed to
			// getJsonString, and what it returns for them depends on that helper.
			response.setResultCode(PayPluginHelper.getJsonString(jsonObject, "rescode"));
			response.setResultMessage(PayPluginHelper.getJsonString(jsonObject, "resmsg"));

			// 输出
			response.setClientOrderId(PayPluginHelper.getJsonString(jsonObject, "pbcclientgid"));
			response.setOrderId(PayPluginHelper.getJsonString(jsonObject, "apporderid"));
			response.setSuccessFlag(PayPluginHelper.getJsonString(jsonObject, "sucflag"));
			response.setCardNo(PayPluginHelper.getJsonString(jsonObject, "cardno"));
			response.setCardType(PayPluginHelper.getJsonString(jsonObject, "cardtype"));
			response.setBankCardName(PayPluginHelper.getJsonString(jsonObject, "bankcardname"));
			response.setPayeeNo(PayPluginHelper.getJsonString(jsonObject, "payeeno"));
			response.setPayeeName(PayPluginHelper.getJsonString(jsonObject, "payeename"));
			response.setPayeePhone(PayPluginHelper.getJsonString(jsonObject, "payeephone"));
			response.setPayeeEmail(PayPluginHelper.getJsonString(jsonObject, "payeeemail"));
			response.setPayeeSign(PayPluginHelper.getJsonString(jsonObject, "payeesign"));
			response.setPayerNo(PayPluginHelper.getJsonString(jsonObject, "payerno"));
			response.setPayerName(PayPluginHelper.getJsonString(jsonObject, "payername"));
			response.setPayerPhone(PayPluginHelper.getJsonString(jsonObject, "payerphone"));
			response.setPayerEmail(PayPluginHelper.getJsonString(jsonObject, "payeremail"));
			response.setPayerSign(PayPluginHelper.getJsonString(jsonObject, "payersign"));
			// The amount comes from "paymoney", the same name ConsumeRequest's constructor uses
			// for its amount argument.
			response.setAmount(PayPluginHelper.getJsonString(jsonObject, "paymoney"));
			response.setModifyTime(PayPluginHelper.getJsonString(jsonObject, "modifytime"));
			response.setRemark(PayPluginHelper.getJsonString(jsonObject, "remark"));

		}

	}

}
