package com.prilalix.qdpayplugin.model2;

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
}
