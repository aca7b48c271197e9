package com.prilalix.driver;

/**
 * IMPLQDDriver returns empty strings from all three getters, never null.
 */
public interface IQDDriver {
	String getDeviceInfo();

	// get track data
	String getTrackData(long timeout);

	// get enc data
	String getEncData(String str);

	// open, close
	void start();

	void stop();
}
