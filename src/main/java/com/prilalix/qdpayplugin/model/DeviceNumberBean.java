package com.prilalix.qdpayplugin.model;

/**
 * The qd_devicenumber (609) request: appSign, and btnText, the confirm button's label ("" when
 * the host sends none).
 */
public class DeviceNumberBean {

	private String name2;
	private String title;

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDeviceNumber() {
		return title;
	}

}
