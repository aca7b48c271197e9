package com.prilalix.qdpayplugin.model;

import org.json.JSONArray;

/**
 * Profile holder with no checks. title, subtitle, items, code, name, idNumber, address and phone
 * start null. Every field from bankCode on starts as "", so those getters never return null until
 * set to null.
 */
public class ProfileInfo {

	
	private String title;
	private String subtitle;
	/**
	 * setItems keeps the caller's array itself, and getItems hands back that same array.
	 */
	private JSONArray items;
	
	private String code;
	private String name;
	private String idNumber;
	private String address;
	private String phone;
	
	private String bankCode = "";
	private String bankName = "";
	private String cardNo = "";
	private String validDate = "";
	private String cvn = "";
	
	private String province = "";
	private String city = "";
	private String district = "";
	private String postcode = "";
	
	private String remark = ""; 
	private String memo = ""; 
	
	
	
	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setItems(JSONArray items) {
		this.items = items;
	}


	public String getSubtitle() {
		return subtitle;
	}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	public JSONArray getItems() {
		return items;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public String getCode() {
		return code;
	}
	

	public void setName(String name) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}


	public String getIdNumber() {
		return idNumber;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getAddress() {
		return address;
	}
	
	
	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getPhone() {
		return phone;
	}
	
	
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}


	public String getBankCode() {
		return bankCode;
	}
	
	
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}


	public String getBankName() {
		return bankName;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}


	public String getCardNo() {
		return cardNo;
	}
	
	
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}


	public String getValidDate() {
		return validDate;
	}
	
	
	public void setCvn(String cvn) {
		this.cvn = cvn;
	}


	public String getCvn() {
		return cvn;
	}
	
	
	public void setProvince(String province) {
		this.province = province;
	}


	public String getProvince() {
		return province;
	}
	
	
	public void setCity(String city) {
		this.city = city;
	}


	public String getCity() {
		return city;
	}
	
	
	public void setDistrict(String district) {
		this.district = district;
	}


	public String getDistrict() {
		return district;
	}
	
	
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}


	public String getPostcode() {
		return postcode;
	}

	/**
	 * payeeName of the host request.
	 */
	private String account;

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * payMoney, the amount shown on the swipe page.
	 */
	public String getPayMoney() {
		return validDate;
	}

	// The pages read the request under their own names. parseRepaymentRequest stores appSign in
	// title, appOrderid in subtitle, displayInfo in items, addInfo in code, payeeNo in name,
	// payeeName in account, payeeSign in idNumber, backUrl in address, transferMoney in bankCode,
	// payMoney in validDate, payerPhone in phone, transferPayeePhone in cvn, transferPayeeName in
	// bankName, payeeCardno in cardNo, payeeBankname in city, payerName in province and
	// transferSpeed in postcode. Each getter below returns the key its page's request slot takes.

	// PasswordView (RepayRequest)

	public JSONArray getAttachments() {
		return items;
	}

	public String getProfileName() {
		return subtitle;
	}

	public String getFee() {
		return bankCode;
	}

	public String getExpirationDate() {
		return code;
	}

	public String getState() {
		return phone;
	}

	public String getTicket() {
		return idNumber;
	}

	public String getPeriod() {
		return account;
	}

	public String getOrderRemark() {
		return bankName;
	}

	public String getSecureInfo() {
		return city;
	}

	public String getEffectiveDate() {
		return province;
	}

	/**
	 * Goes to a RepayRequest slot that is not sent.
	 */
	public String getMode() {
		return memo;
	}

	/**
	 * payeeSign, the merchant token of CardRepaymentView's request.
	 */
	public String getPayeeBank() {
		return idNumber;
	}

	// CardRepaymentView (CardRepayRequest)

	public String getMerchantId() {
		return title;
	}

	public String getAmount() {
		return subtitle;
	}

	public String getStorableCardNo() {
		return bankCode;
	}

	public String getBlindingCardNo() {
		return validDate;
	}

	public String getOrderNo() {
		return code;
	}

	public String getExpDate() {
		return phone;
	}

	public String getPayeeName() {
		return name;
	}

	public String getAttachInfo() {
		return account;
	}

	public String getBankBranch() {
		return city;
	}

	public String getTelephone() {
		return postcode;
	}

	public String getPan() {
		return province;
	}

	/**
	 * displayInfo; CardRepaymentView passes its text to a slot that is not sent.
	 */
	public JSONArray getCardType() {
		return items;
	}

	/**
	 * Goes to a CardRepayRequest slot that is not sent.
	 */
	public String getRemark() {
		return remark;
	}
}
