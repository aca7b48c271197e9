package com.prilalix.qdpayplugin.model;

import org.json.JSONArray;

/**
 * Contract holder with no checks. The fields through partyA start null, and partyB and everything
 * after it start as "". amount, term and rate are kept as plain strings and never parsed here.
 */
public class ContractInfo {


	private String contractNo;
	private String contractName;
	/**
	 * The attachments array is kept as given, not copied.
	 */
	private JSONArray attachments;
	
	private String startDate;
	private String endDate;
	private String signDate;
	private String partyA;
	private String partyB = "";
	
	private String amount = "";
	private String currency = "";
	private String term = "";
	private String rate = "";
	private String guarantor = "";
	private String purpose = "";
	
	private String signerName = "";
	private String witness = "";
	private String stampImage = "";
	private String notes = "";

	public String getContractNo() {
		return contractNo;
	}


	public void setAttachments(JSONArray attachments) {
		this.attachments = attachments;
	}


	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}


	public String getContractName() {
		return contractName;
	}


	public void setContractName(String contractName) {
		this.contractName = contractName;
	}


	public JSONArray getAttachments() {
		return attachments;
	}


	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}


	public String getStartDate() {
		return startDate;
	}


	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	public String getEndDate() {
		return endDate;
	}


	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}


	public String getSignDate() {
		return signDate;
	}


	public void setPartyA(String partyA) {
		this.partyA = partyA;
	}


	public String getPartyA() {
		return partyA;
	}


	public void setPartyB(String partyB) {
		this.partyB = partyB;
	}


	public String getPartyB() {
		return partyB;
	}


	public void setAmount(String amount) {
		this.amount = amount;
	}


	public String getAmount() {
		return amount;
	}


	public void setCurrency(String currency) {
		this.currency = currency;
	}


	public String getCurrency() {
		return currency;
	}


	public void setTerm(String term) {
		this.term = term;
	}


	public String getTerm() {
		return term;
	}


	public void setRate(String rate) {
		this.rate = rate;
	}


	public String getRate() {
		return rate;
	}


	public void setGuarantor(String guarantor) {
		this.guarantor = guarantor;
	}


	public String getGuarantor() {
		return guarantor;
	}


	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}


	public String getSignerName() {
		return signerName;
	}


	public void setWitness(String witness) {
		this.witness = witness;
	}


	public String getWitness() {
		return witness;
	}


	public void setNotes(String notes) {
		this.notes = notes;
	}


	public String getNotes() {
		return notes;
	}

	/**
	 * appSign and payerName of the host request.
	 */
	private String appSign;
	private String payerName = "";

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public String getPayerName() {
		return payerName;
	}

	// The pages read the request under their own names. parseTransferRequest stores appSign in
	// appSign, appOrderid in contractName, displayInfo in attachments, addInfo in startDate,
	// payeeNo in contractNo, payeeName in partyA, payeeSign in signDate, transferMoney in amount,
	// payMoney in rate, payerPhone in partyB, transferPayeePhone in guarantor, transferPayeeName
	// in currency, payeeCardno in term, payeeBankname in signerName, payerName in payerName and
	// transferSpeed in notes. Each getter below returns the key its page's request slot takes.

	// PasswordView (TransferRequest)

	public String getExpirationDate() {
		return startDate;
	}

	public String getTicket() {
		return signDate;
	}

	public String getPeriod() {
		return partyA;
	}

	public String getFee() {
		return amount;
	}

	public String getState() {
		return partyB;
	}

	public String getOrderRemark() {
		return currency;
	}

	public String getPhone() {
		return term;
	}

	public String getSecureInfo() {
		return signerName;
	}

	public String getEffectiveDate() {
		return payerName;
	}

	public String getDistrict() {
		return notes;
	}

	/**
	 * payeeSign, the merchant token of TransferView's request.
	 */
	public String getPayeeBank() {
		return signDate;
	}

	// TransferView (CardRepayRequest)

	public String getMerchantId() {
		return appSign;
	}

	public String getOrderNo() {
		return startDate;
	}

	public String getPayeeName() {
		return contractNo;
	}

	public String getAttachInfo() {
		return partyA;
	}

	public String getContractType() {
		return amount;
	}

	public String getTransAmount() {
		return rate;
	}

	public String getContractCycle() {
		return partyB;
	}

	public String getPan() {
		return currency;
	}

	public String getCardNo() {
		return term;
	}

	public String getContractInfo() {
		return signerName;
	}

	public String getServiceCharge() {
		return payerName;
	}

	public String getCardHolderId() {
		return notes;
	}

	/**
	 * displayInfo; TransferView sends its text.
	 */
	public JSONArray getCardType() {
		return attachments;
	}
}
