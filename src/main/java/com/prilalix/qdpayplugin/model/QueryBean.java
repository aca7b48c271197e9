/*
 * Stores the query fields as they are set and hands them out under the names two callers expect,
 * several fields under two names each. The getters never convert or copy: the JSONArray and
 * JSONObject come back as the same objects, and an unset field reads as null.
 */
package com.prilalix.qdpayplugin.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The qd_query (602) request as parseQueryRequest fills it: appSign, appVersionInfo, appOrderid,
 * addInfo, the payee fields and displayInfo. QueryView and PasswordView read it under their own
 * names; each getter returns the key its page's request slot takes.
 */
public class QueryBean {

	private String appSign;
	private JSONObject appVersionInfo;
	private String appOrderid;
	private String addInfo;
	private String payeeNo;
	private String payeeName;
	private String payeePhone;
	private String payeeEmail;
	private String payeeSign;
	private JSONArray displayInfo;

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public void setAppVersionInfo(JSONObject appVersionInfo) {
		this.appVersionInfo = appVersionInfo;
	}

	public void setAppOrderid(String appOrderid) {
		this.appOrderid = appOrderid;
	}

	public void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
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

	public void setDisplayInfo(JSONArray displayInfo) {
		this.displayInfo = displayInfo;
	}

	/**
	 * appSign: PasswordView sends it as the request's appsign. (QueryView passes it to a
	 * BalanceRequest slot that is not sent.)
	 */
	public String getAppSign() {
		return appSign;
	}

	// QueryView (BalanceRequest)

	public String getQueryId() {
		// This group returns appSign, appOrderid, displayInfo, addInfo, payeeNo, payeeName,
		// payeeEmail and payeeSign in turn; payeePhone has no getter in it.
		return appSign;
	}

	public String getMerchantNo() {
		return appOrderid;
	}

	public JSONArray getExchangeCode() {
		// The same JSONArray as getItems, so changes made through one are seen through the other.
		return displayInfo;
	}

	public String getStoreNo() {
		return addInfo;
	}

	public String getStoreName() {
		return payeeNo;
	}

	public String getDevId() {
		return payeeName;
	}

	public String getMerchantName() {
		return payeeEmail;
	}

	public String getMerchantPass() {
		return payeeSign;
	}

	// PasswordView (BalanceQueryTask)

	public JSONArray getItems() {
		// This group reuses displayInfo, addInfo, payeeNo, payeeName, payeePhone, payeeEmail and
		// payeeSign, so every one of those but payeePhone is reachable under two names.
		return displayInfo;
	}

	public String getPayMethod() {
		return addInfo;
	}

	public String getUserNo() {
		return payeeNo;
	}

	public String getStatus() {
		return payeeName;
	}

	public String getBankName() {
		return payeePhone;
	}

	public String getCardNo() {
		return payeeEmail;
	}

	public String getTicket() {
		return payeeSign;
	}

}
