/*
 * Implements the driver interface as a no-op: start and stop do nothing, and each query returns
 * empty.
 */
package com.prilalix.driver;

public class IMPLQDDriver implements IQDDriver {

	@Override
	public String getDeviceInfo() {
		return "";
	}

	@Override
	public String getTrackData(long timeout) {
		return "";
	}

	@Override
	public String getEncData(String str) {
		return "";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

}
