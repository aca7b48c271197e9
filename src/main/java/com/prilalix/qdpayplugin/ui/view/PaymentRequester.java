package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.consume.ConsumeRequest;
import com.prilalix.qdpayplugin.ui.callback.ResultCallback;

public class PaymentRequester {
	/**
	 * 付款请求
	 */
	private ConsumeRequest request;
	/**
	 * Null until setViewListener is called.
	 */
	ResultCallback viewListener;
	public PaymentRequester(ConsumeRequest request){
		this.request = request;
	}
	/**
	 * 发送付款请求
	 * @param listener
	 * 付款结果处理回调
	 */
	public void startPayment(ResultListener listener){
		// The result listener is attached before sending; ConsumeResultCallback receives this
		// requester.
		request.setCallback(listener);
		RequestManager.getInstance().send(request,new ConsumeResultCallback(this));
	}
	
	public void setViewListener(ResultCallback callback){
		this.viewListener = callback;
	}
}
