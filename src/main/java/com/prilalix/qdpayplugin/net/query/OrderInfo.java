/*
 * Holds the result of an order status query as OrderInfoParser fills it. The result code and
 * message are stored through setters inherited from ApiResult. Every field keeps the text
 * received, so the amount, times and status flag are strings and are never converted. Which fields
 * get set depends on the key format of the reply.
 */
package com.prilalix.qdpayplugin.net.query;

import com.prilalix.model.ApiResult;

/**
 * 订单状态查询结果
 *
 */
public class OrderInfo extends ApiResult {
	private String clientGid;// 客户端订单号_输出
	private String appOrderId;// 输出
	private String cardNo;// 输出
	private String cardType;// 输出
	/**
	 * Filled by both reply formats, like the fields above it.
	 */
	private String bankCardName;
	/**
	 * Set only when the reply uses lowercase keys, and likewise for the payee phone and email, all
	 * payer fields and eqNo.
	 */
	private String orderTime;
	private String payMoney;
	private String payeeNo;
	private String payeeName;
	private String payeePhone;
	private String payeeEmail;
	private String payeeSign;
	private String payerNo;
	private String payerName;
	private String payerPhone;
	private String payerEmail;
	private String payerSign;
	private String modifyTime; // 修改时间
	private String remark;
	/**
	 * Status string as sent by the server; nothing in this class interprets it.
	 */
	private String successFlag;
	private String eqNo;

	public String getClientGid() {
		return clientGid;
	}

	public void setClientGid(String clientGid) {
		this.clientGid = clientGid;
	}

	public String getAppOrderId() {
		return appOrderId;
	}

	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getSuccessFlag() {
		return successFlag;
	}

	public void setSuccessFlag(String successFlag) {
		this.successFlag = successFlag;
	}

	public void setEqNo(String eqNo) {
		this.eqNo = eqNo;
	}

	public String getBankCardName() {
		return bankCardName;
	}

	public void setBankCardName(String bankCardName) {
		this.bankCardName = bankCardName;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPayeeNo() {
		return payeeNo;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setPayeeNo(String payeeNo) {
		this.payeeNo = payeeNo;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
