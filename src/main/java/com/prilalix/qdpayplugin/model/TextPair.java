package com.prilalix.qdpayplugin.model;

/**
 * 页面文本名称键值对
 *
 */
public class TextPair {
	/**
	 * Both fields start as empty strings, so the getters return "" rather than null until a setter
	 * is called.
	 */
	private String title = "";
	private String content = "";

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The cached receipt phone number, and the card last used with its card info; all start "".
	 */
	private String phoneNo = "";
	private String cardNo = "";
	private String cardInfo = "";

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}
}
