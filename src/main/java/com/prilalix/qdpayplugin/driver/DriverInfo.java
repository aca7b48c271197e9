/*
 * Plain holder for one entry of the driver-list reply; DriverListParser fills every field through
 * the setters, and the class has no behaviour of its own.
 */
package com.prilalix.qdpayplugin.driver;

/**
 * 设备驱动
 */
public class DriverInfo {
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 设备名称
	 */
	private String name;
	/**
	 * 设备系统
	 */
	private String os;
	/**
	 * 驱动型号
	 */
	private String driverType;
	/**
	 * 驱动版本号
	 */
	private String driverVersion;
	/**
	 * 驱动名称
	 */
	private String driver;
	/**
	 * Filled from the eqstyle key of each list entry.
	 */
	private String eqStyle;
	/**
	 * Back-reference to the result the parser was building when this entry was made; it is fixed
	 * at construction and never read within this class.
	 */
	final DriverListResult result;

	public DriverInfo(DriverListResult result) {
		this.result = result;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getEqStyle() {
		return eqStyle;
	}

	public void setEqStyle(String eqStyle) {
		this.eqStyle = eqStyle;
	}

}
