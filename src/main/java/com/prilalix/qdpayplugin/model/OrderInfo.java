package com.prilalix.qdpayplugin.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order data holder with no checks. mode starts as "0". The other strings and JSON fields start
 * null, amount and count start at 0, and enabled starts false.
 */
public class OrderInfo {

	private String remark;
	private String status;
	private String merchantName;
	private String orderId;
	/**
	 * A double, so amounts carry binary rounding error; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double amount;
	private String date;
	private String time;
	
	private String cardNo;
	private String bankName;
	private String phone;
	private String email;
	
	/**
	 * The setters store the caller's JSON objects themselves, so later changes to them show
	 * through here. extraData has a setter but no getter.
	 */
	private JSONArray items;
	private JSONObject extraData;
	private String extra;
	private String mode = "0";
	private String payMethod;
	private String sign;
	private String note;
	private boolean enabled;
	private int count;

	public String getOrderId() {
		return orderId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setCount(int count) {
		this.count = count;
	}


	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}
	
	public void setExtraData(JSONObject extraData) {
		this.extraData = extraData;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public double getAmount() {
		return amount;
	}


	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	
	public JSONArray getItems() {
		return items;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPayMethod() {
		return payMethod;
	}


	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getStatus() {
		return status;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getEmail() {
		return email;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDate() {
		return date;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getNote() {
		return note;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getExtra() {
		return extra;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public String getSign() {
		return sign;
	}

	public int getCount() {
		return count;
	}

	public String getMode() {
		return mode;
	}

	/**
	 * Payer number, name and phone from the host request. Nothing reads them yet.
	 */
	private String payerNo;
	private String payerName;
	private String payerPhone;

	public void setPayerNo(String payerNo) {
		this.payerNo = payerNo;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public void setPayerPhone(String payerPhone) {
		this.payerPhone = payerPhone;
	}

	/**
	 * The host's showWeiXin value, kept in mode: "1" shows the QR payment choice.
	 */
	public String getEifVisible() {
		return mode;
	}
}
