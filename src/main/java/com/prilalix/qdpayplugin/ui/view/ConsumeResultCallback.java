/*
 * Network callback for the consume request: it takes the ConsumeResponse out of the task and
 * passes it to the requester's view listener.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.consume.ConsumeResponse;
import com.prilalix.qdpayplugin.consume.ConsumeTask;

/**
 * The response must be a ConsumeTask, or the cast throws. The result is dropped when no view
 * listener is set.
 */
class ConsumeResultCallback implements Callback {
    final PaymentRequester paymentRequester ;

	ConsumeResultCallback(PaymentRequester paymentRequester) {
		this.paymentRequester = paymentRequester;
	}

	@Override
	public void onResponse(Response task) {
		// 获取返回值
		ConsumeResponse response = ((ConsumeTask) task).getData();

		// viewListener is read when the response arrives, not when the request was sent.
		if (paymentRequester.viewListener != null) {
			paymentRequester.viewListener.onResult(response);
		}
	}
}
