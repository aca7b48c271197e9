/*
 * A plain holder filled through its setters; getBtnText returns the label as stored, or null if
 * setBtnText was never called.
 */
package com.prilalix.qdpayplugin.model;

/**
 * The qd_devicenumber (609) request: appSign, and btnText, the confirm button's label ("" when
 * the host sends none).
 */
public class DeviceNumberBean {

	private String appSign;
	private String btnText;

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public String getBtnText() {
		return btnText;
	}

}
