/*
 * Holds the string fields RepayParser extracts from a repayment response, plus the raw JSONObject.
 * Only orderStatus, orderId, remark and raw have getters. The other fields have setters only, so
 * callers reach their values through raw.
 */
package com.prilalix.qdpayplugin.repay;

import com.prilalix.model.ApiResult;

import org.json.JSONObject;

public class RepayResult extends ApiResult{

	private String transferMoney ;     //还款金额
	private String payeeName ;         //收款人名称
	private String payeeCardNo ;       //收款人卡号
	private String payeeBankName ;     //收款卡名称
	private String orderId ;           //订单号
	private String orderStatus ;       //订单状态
	private String payMoney ;          //支付金额
	private String payeeCardType ;     //收款人卡类型
	private String cardType ;          //付款人卡类型
	private String cardNo ;            //付款人卡号
	private String bankName ;          //付款人卡名称
	private String handlingMoney ;     //手续费
	private String insertTime ;        //交易时间
	private String message ;           //文字描述
	/**
	 * transAgent and transAgentNo are set only when the response uses the English key names.
	 */
	private String transAgent ;
	private String transAgentNo ;
	private String remark ;            //备注
	/**
	 * Holds whatever object setRaw received, without copying it. That is the response itself for
	 * English-key responses and a rebuilt object for Chinese-key ones.
	 */
	private JSONObject raw;            //原始数据，前端用
	
	public void setRaw(JSONObject raw) {
		this.raw = raw;
	}
	public void setTransferMoney(String transferMoney) {
		this.transferMoney = transferMoney;
	}
	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}
	public void setPayeeCardNo(String payeeCardNo) {
		this.payeeCardNo = payeeCardNo;
	}
	public void setPayeeBankName(String payeeBankName) {
		this.payeeBankName = payeeBankName;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
	public void setPayeeCardType(String payeeCardType) {
		this.payeeCardType = payeeCardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setHandlingMoney(String handlingMoney) {
		this.handlingMoney = handlingMoney;
	}
	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setTransAgent(String transAgent) {
		this.transAgent = transAgent;
	}
	public void setTransAgentNo(String transAgentNo) {
		this.transAgentNo = transAgentNo;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getOrderId() {
		return orderId;
	}
	/**
	 * Stays null for Chinese-key responses, because that parser branch never calls setRemark.
	 */
	public String getRemark() {
		return remark;
	}
	public JSONObject getRaw() {
		return raw;
	}
	

}
