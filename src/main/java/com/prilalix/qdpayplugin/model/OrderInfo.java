/*
 * Carries one payment order, as parsed from the host request, to the pages that show it; each
 * setter stores its argument as given and each getter returns the field, so nothing is checked,
 * trimmed or converted along the way.
 */
package com.prilalix.qdpayplugin.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order data holder with no checks. showWeiXin starts as "0". The other strings and JSON fields
 * start null, amount and cardType start at 0, and enabled starts false.
 */
public class OrderInfo {

	private String payeeNo;
	private String payeeName;
	private String appOrderid;
	private String appSign;
	/**
	 * A double, so decimal amounts are kept as the nearest binary fraction; 0.1, for instance, is
	 * not stored exactly.
	 */
	private double amount;
	private String date;
	private String payeeEmail;
	
	private String cardNo;
	private String bankName;
	private String payeeSign;
	private String payeePhone;
	
	private JSONArray displayInfo;
	private JSONObject extraData;
	private String backUrl;
	private String showWeiXin = "0";
	private String addInfo;
	private String payerSign;
	private String payerEmail;
	private boolean enabled;
	private int cardType;

	public String getAppSign() {
		return appSign;
	}

	/**
	 * No range check: negative values and NaN are stored unchanged.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	/**
	 * Any int is stored; no set of valid card types is enforced here.
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}


	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	/**
	 * Keeps the caller's JSONArray itself, so later changes to that array show through
	 * getDisplayInfo.
	 */
	public void setDisplayInfo(JSONArray displayInfo) {
		this.displayInfo = displayInfo;
	}
	
	public void setExtraData(JSONObject extraData) {
		this.extraData = extraData;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public String getAppOrderid() {
		return appOrderid;
	}

	public void setAppOrderid(String appOrderid) {
		this.appOrderid = appOrderid;
	}

	public double getAmount() {
		return amount;
	}


	public void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
	}
	
	public JSONArray getDisplayInfo() {
		return displayInfo;
	}


	public void setPayeeNo(String payeeNo) {
		this.payeeNo = payeeNo;
	}

	public String getAddInfo() {
		return addInfo;
	}


	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayeeNo() {
		return payeeNo;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setPayeeSign(String payeeSign) {
		this.payeeSign = payeeSign;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setPayeePhone(String payeePhone) {
		this.payeePhone = payeePhone;
	}

	public String getPayeeSign() {
		return payeeSign;
	}

	public void setPayeeEmail(String payeeEmail) {
		this.payeeEmail = payeeEmail;
	}

	public String getPayeePhone() {
		return payeePhone;
	}

	/**
	 * Kept as the string given, with no date parsing or format check.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getPayeeEmail() {
		return payeeEmail;
	}

	public void setPayerEmail(String payerEmail) {
		this.payerEmail = payerEmail;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Stored as text; it is not parsed or checked as a URL here.
	 */
	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getPayerEmail() {
		return payerEmail;
	}

	public void setPayerSign(String payerSign) {
		this.payerSign = payerSign;
	}

	public String getBackUrl() {
		return backUrl;
	}

	/**
	 * Both getShowWeiXin and getEifVisible read this field, so setting it changes both.
	 */
	public void setShowWeiXin(String showWeiXin) {
		this.showWeiXin = showWeiXin;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public String getPayerSign() {
		return payerSign;
	}

	public int getCardType() {
		return cardType;
	}

	public String getShowWeiXin() {
		return showWeiXin;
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
	 * The host's showWeiXin value: "1" shows the QR payment choice.
	 */
	public String getEifVisible() {
		// Any string the host sent comes back unchanged, not only "0" or "1".
		return showWeiXin;
	}
}
