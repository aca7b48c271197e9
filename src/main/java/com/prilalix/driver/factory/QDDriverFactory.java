/*
 * Lazily creates one shared factory under a lock, and that factory builds a single driver when
 * constructed.
 */
package com.prilalix.driver.factory;

import com.prilalix.driver.IMPLQDDriver;
import com.prilalix.driver.IQDDriver;

public class QDDriverFactory {
	private static QDDriverFactory instance;
	private IQDDriver iQDDriver;

	private QDDriverFactory() {
		iQDDriver = new IMPLQDDriver();
	}

	public static synchronized QDDriverFactory getInstance() {
		if (null == instance) {
			instance = new QDDriverFactory();
		}
		return instance;
	}

	/**
	 * Returns the same driver on every call; nothing new is created here.
	 */
	public IQDDriver createIQDDriver() {
		return this.iQDDriver;
	}
}
