package com.prilalix.qdpayplugin.driver;

import com.prilalix.model.ApiResult;

import java.util.List;

/**
 * 查询驱动列表结果
 */
public class DriverListResult extends ApiResult {
	/**
	 * Raw List of DriverInfo entries; it stays null when the reply's list is empty or malformed.
	 */
	private List drivers;

	public void setDrivers(List drivers) {
		this.drivers = drivers;
	}

	public List getDrivers() {
		return drivers;
	}
}
