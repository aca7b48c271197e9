/*
 * Turns a repayment response into a RepayResult and accepts two formats. One uses Chinese key
 * names and is recognised by the 结果 key; the other uses lowercase English names. In both cases the
 * result also keeps a raw JSONObject for getRaw. For the Chinese format, raw is rebuilt under the
 * English names, so both formats expose lowercase keys. getResult returns null until parse has
 * run, and each parse replaces the previous result.
 */
package com.prilalix.qdpayplugin.repay;

import com.prilalix.model.ApiResult;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayParser implements ResponseParser{

	private RepayResult result;
	@Override
	public ApiResult getResult() {
		return this.result;
	}

	@Override
	public void parse(JSONObject jsonObj) {
		result = new RepayResult();
		if (jsonObj.has("结果")) {        // 中文字段名的返回格式
			result.setResultCode(PayPluginHelper.getJsonString(jsonObj, "结果"));
			result.setResultMessage(PayPluginHelper.getJsonString(jsonObj, "结果描述"));
			result.setTransferMoney(PayPluginHelper.getJsonString(jsonObj, "还款金额_输出"));
			result.setPayeeName(PayPluginHelper.getJsonString(jsonObj, "收款人名称_输出"));
			result.setPayeeCardNo(PayPluginHelper.getJsonString(jsonObj, "收款人卡号_输出"));
			result.setPayeeBankName(PayPluginHelper.getJsonString(jsonObj, "收款卡名称_输出"));
			result.setOrderId(PayPluginHelper.getJsonString(jsonObj, "订单号_输出"));
			result.setOrderStatus(PayPluginHelper.getJsonString(jsonObj, "订单状态"));
			result.setPayMoney(PayPluginHelper.getJsonString(jsonObj, "支付金额_输出"));
			result.setPayeeCardType(PayPluginHelper.getJsonString(jsonObj, "收款人卡类型_输出"));
			result.setCardType(PayPluginHelper.getJsonString(jsonObj, "付款人卡类型_输出"));
			result.setCardNo(PayPluginHelper.getJsonString(jsonObj, "付款人卡号_输出"));
			result.setBankName(PayPluginHelper.getJsonString(jsonObj, "付款人卡名称_输出"));
			result.setHandlingMoney(PayPluginHelper.getJsonString(jsonObj, "手续费_输出"));
			result.setInsertTime(PayPluginHelper.getJsonString(jsonObj, "交易时间_输出"));
			result.setMessage(PayPluginHelper.getJsonString(jsonObj, "文字描述_输出"));
			
			// raw maps each Chinese key to the lowercase name the other branch reads, such as
			// 订单号_输出 to apporderid and 订单状态 to sucflag. For example, {"结果":"0000","订单状态":"1"}
			// gives orderStatus 1, and raw gets rescode 0000 and sucflag 1.
			JSONObject raw = new JSONObject();
			try {
				raw.put("rescode", PayPluginHelper.getJsonString(jsonObj, "结果")); 
				raw.put("resmsg", PayPluginHelper.getJsonString(jsonObj, "结果描述")); 
				raw.put("transfermoney", PayPluginHelper.getJsonString(jsonObj, "还款金额_输出")); 
				raw.put("payeename", PayPluginHelper.getJsonString(jsonObj, "收款人名称_输出")); 
				raw.put("payeecardno", PayPluginHelper.getJsonString(jsonObj, "收款人卡号_输出")); 
				raw.put("payeebankname", PayPluginHelper.getJsonString(jsonObj, "收款卡名称_输出")); 
				raw.put("apporderid", PayPluginHelper.getJsonString(jsonObj, "订单号_输出")); 
				raw.put("sucflag", PayPluginHelper.getJsonString(jsonObj, "订单状态")); 
				raw.put("paymoney", PayPluginHelper.getJsonString(jsonObj, "支付金额_输出")); 
				raw.put("payeecardtype", PayPluginHelper.getJsonString(jsonObj, "收款人卡类型_输出")); 
				raw.put("cardtype", PayPluginHelper.getJsonString(jsonObj, "付款人卡类型_输出")); 
				raw.put("cardno", PayPluginHelper.getJsonString(jsonObj, "付款人卡号_输出")); 
				raw.put("bankname", PayPluginHelper.getJsonString(jsonObj, "付款人卡名称_输出")); 
				raw.put("handlingmoney", PayPluginHelper.getJsonString(jsonObj, "手续费_输出")); 
				raw.put("inserttime", PayPluginHelper.getJsonString(jsonObj, "交易时间_输出")); 
				// payername and payerphone appear only in raw, because RepayResult has no fields
				// for them.
				raw.put("payername", PayPluginHelper.getJsonString(jsonObj, "付款人名称_输出")); 
				raw.put("payerphone", PayPluginHelper.getJsonString(jsonObj, "付款人手机号_输出")); 
				raw.put("msg", PayPluginHelper.getJsonString(jsonObj, "文字描述_输出")); 
				// remark is written as an empty string in raw. setRemark is not called in this
				// branch, so getRemark stays null.
				raw.put("remark", ""); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The rebuilt object is logged in full before it is stored as raw.
			PayPluginHelper.logDebug("还款返回网页：" + raw.toString());
			result.setRaw(raw);
		} else {
			result.setResultCode(PayPluginHelper.getJsonString(jsonObj, "rescode"));
			result.setResultMessage(PayPluginHelper.getJsonString(jsonObj, "resmsg"));
			result.setTransferMoney(PayPluginHelper.getJsonString(jsonObj, "transfermoney"));
			result.setPayeeName(PayPluginHelper.getJsonString(jsonObj, "payeename"));
			result.setPayeeCardNo(PayPluginHelper.getJsonString(jsonObj, "payeecardno"));
			result.setPayeeBankName(PayPluginHelper.getJsonString(jsonObj, "payeebankname"));
			result.setOrderId(PayPluginHelper.getJsonString(jsonObj, "apporderid"));
			result.setOrderStatus(PayPluginHelper.getJsonString(jsonObj, "sucflag"));
			result.setPayMoney(PayPluginHelper.getJsonString(jsonObj, "paymoney"));
			result.setPayeeCardType(PayPluginHelper.getJsonString(jsonObj, "payeecardtype"));
			result.setCardType(PayPluginHelper.getJsonString(jsonObj, "cardtype"));
			result.setCardNo(PayPluginHelper.getJsonString(jsonObj, "cardno"));
			result.setBankName(PayPluginHelper.getJsonString(jsonObj, "bankname"));
			result.setHandlingMoney(PayPluginHelper.getJsonString(jsonObj, "handlingmoney"));
			result.setInsertTime(PayPluginHelper.getJsonString(jsonObj, "inserttime"));
			result.setMessage(PayPluginHelper.getJsonString(jsonObj, "msg"));
			// transagent, transagentno and remark are read only in this branch, so a Chinese-key
			// response leaves those fields unset.
			result.setTransAgent(PayPluginHelper.getJsonString(jsonObj, "transagent"));
			result.setTransAgentNo(PayPluginHelper.getJsonString(jsonObj, "transagentno"));
			result.setRemark(PayPluginHelper.getJsonString(jsonObj, "remark"));
			
			// raw is the response object itself, not a copy, so later changes to jsonObj show
			// through getRaw.
			result.setRaw(jsonObj);
		}
	}

}
