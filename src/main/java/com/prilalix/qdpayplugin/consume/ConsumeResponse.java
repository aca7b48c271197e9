/*
 * Holds the fields of a consume reply on top of ApiResult's result code and message.
 * ConsumeResponseParser creates one per parse and fills it through the setters. Only order ID,
 * card number, card type, success flag, card name, payee number and name, amount, modify time and
 * remark have getters. Client order ID and the payee phone, email and sign fields can be set but
 * not read back through this class, and the same is true of all payer fields.
 */
package com.prilalix.qdpayplugin.consume;

import com.prilalix.model.ApiResult;

public class ConsumeResponse extends ApiResult {

	/**
	 * Set from "客户端订单号_输出" or "pbcclientgid", depending on the reply layout.
	 */
	private String clientOrderId;
	private String orderId;
	private String cardNo;
	private String cardType;
	/**
	 * Set from "订单状态" or "sucflag" and kept as the raw string; its values are not interpreted
	 * here.
	 */
	private String successFlag;
	private String bankCardName;
	private String payeeNo;
	private String payeeName;
	/**
	 * Payee phone and email are set only when the reply lacks "结果", so they stay null for the
	 * other layout.
	 */
	private String payeePhone;
	private String payeeEmail;
	private String payeeSign;
	/**
	 * All payer fields are set only from the lowercase reply keys and stay null when the reply
	 * contains "结果".
	 */
	private String payerNo;
	private String payerName;
	private String payerPhone;
	private String payerEmail;
	private String payerSign;
	/**
	 * Kept as text, not as a number, so the reply's amount string is stored unchanged with no
	 * rounding.
	 */
	private String amount;
	/**
	 * Raw string from the reply; no date parsing is done.
	 */
	private String modifyTime;
	private String remark;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getSuccessFlag() {
		return successFlag;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankCardName() {
		return bankCardName;
	}

	public void setSuccessFlag(String successFlag) {
		this.successFlag = successFlag;
	}

	public String getPayeeNo() {
		return payeeNo;
	}

	public void setBankCardName(String bankCardName) {
		this.bankCardName = bankCardName;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeNo(String payeeNo) {
		this.payeeNo = payeeNo;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getRemark() {
		return remark;
	}

	public void setPayeePhone(String payeePhone) {
		this.payeePhone = payeePhone;
	}

	public void setPayeeEmail(String payeeEmail) {
		this.payeeEmail = payeeEmail;
	}

	public void setPayeeSign(String payeeSign) {
		this.payeeSign = payeeSign;
	}

	public void setPayerNo(String payerNo) {
		this.payerNo = payerNo;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public void setPayerPhone(String payerPhone) {
		this.payerPhone = payerPhone;
	}

	public void setPayerEmail(String payerEmail) {
		this.payerEmail = payerEmail;
	}

	public void setPayerSign(String payerSign) {
		this.payerSign = payerSign;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
