/*
 * Handles each status-query response for PhoneNumberView. It builds a ConsumeResponse from the
 * task's OrderInfo, stores it in page.queryResult and calls page.handleStatusResult, which decides
 * what happens next.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.consume.ConsumeResponse;
import com.prilalix.qdpayplugin.net.query.OrderInfo;
import com.prilalix.qdpayplugin.net.query.StatusQueryTask;

/**
 * Converts a status-query response into a ConsumeResponse and continues the poll loop.
 */
class StatusQueryCallback implements Callback

{
final PhoneNumberView page;

	StatusQueryCallback(PhoneNumberView phoneNumberView)
	{
	this.page = phoneNumberView;
	}

    /**
     * Copies order fields so status handling and final routing share one type. payMoney becomes
     * amount, appOrderId becomes orderId, and clientGid becomes clientOrderId.
     */
    private ConsumeResponse convertResult(OrderInfo inf) {
        // A new object per response, so each poll replaces queryResult with fresh values rather
        // than editing the previous one.
        ConsumeResponse consumeResponse = new ConsumeResponse();

        // Code, message and the remaining fields are copied unchanged; no value is parsed or
        // defaulted here, so nulls pass straight through.
        consumeResponse.setCode(inf.getCode());
        consumeResponse.setMsg(inf.getMsg());
        consumeResponse.setPayeeName(inf.getPayeeName());
        consumeResponse.setAmount(inf.getPayMoney());
        consumeResponse.setOrderId(inf.getAppOrderId());
        consumeResponse.setCardNo(inf.getCardNo());
        consumeResponse.setModifyTime(inf.getModifyTime());
        consumeResponse.setClientOrderId(inf.getClientGid());
        consumeResponse.setBankCardName(inf.getBankCardName());
        consumeResponse.setCardType(inf.getCardType());
        consumeResponse.setSuccessFlag(inf.getSuccessFlag());
        consumeResponse.setPayeeNo(inf.getPayeeNo());
        consumeResponse.setRemark(inf.getRemark());

        return consumeResponse;
    }

    @Override
    public void onResponse(Response response) {
    	// The response must be a StatusQueryTask, or the cast throws ClassCastException.
    	OrderInfo queryInfo = ((StatusQueryTask) response).getData();
        // Assigned first, so it is already in place when handleStatusResult is called.
        page.queryResult = convertResult(queryInfo);
        page.handleStatusResult();
    }
}
