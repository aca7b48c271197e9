/*
 * Callback that receives a request's result state, its description and data.
 */
package com.prilalix.qdpayplugin.callback;

import com.prilalix.net.BaseHttpRequest;

public interface ResultListener {
	public void onResult(BaseHttpRequest req, int state, String stateDesc, String data);
}
