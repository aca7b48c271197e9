/*
 * Process-wide connectivity watcher: one caller sets the context and handler, then registers the
 * receiver, which reports each connectivity change as message 1 or 0. The registered flag makes
 * register and unregister idempotent.
 */
package com.prilalix.xqd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Watches the connection. While registered, each connectivity broadcast (the sticky one comes at
 * once on registering) sends the handler message 1 when a network is connected, 0 otherwise.
 */
public class NetworkMonitor {

	/**
	 * Lazily created under the class lock, so every caller shares one context, one handler and one
	 * registration.
	 */
	private static NetworkMonitor instance;
	private Context context;
	private Handler handler;
	/**
	 * Guards against double calls, since unregistering a receiver that Android does not hold
	 * throws IllegalArgumentException.
	 */
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (handler != null) {
				handler.sendEmptyMessage(PayPluginHelper.isNetworkConnected(c) ? 1 : 0);
			}
		}
	};

	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized void registerReceiver() {
		if (!registered) {
			// setContext must have been called first, or context is null here.
			context.registerReceiver(receiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public synchronized void unregisterReceiver() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
