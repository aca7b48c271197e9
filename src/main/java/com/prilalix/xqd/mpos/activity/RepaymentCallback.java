/*
 * Stores a status-0 repayment reply on TransactionService.repaymentResult, then passes it to
 * parseRepaymentResponse with the tag "repayment". CheckTransferStatusCallback uses the same
 * parser with "checkTransfer". Any other status or a request error shows the network-failure
 * message.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

/**
 * 还款回调处理器，解析用户得到的返回数据
 */
class RepaymentCallback implements ResponseCallback {

    final TransactionService service;

    RepaymentCallback(TransactionService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Response result) {
        DebugLog.log("onResponse");
        if (result.getStatus() == 0) {
            // The field is set before parsing, so it already holds this reply while the parser
            // runs.
            service.repaymentResult = ((PublicPayResponse) result).getJson();
            DebugLog.log("rePayMentResJson" + service.repaymentResult.toString());
            service.parseRepaymentResponse("repayment", service.repaymentResult);
        } else {
            service.notifyMessage("　网络不给力　");
        }
    }

    @Override
    public void onRequestError(Response result) {
        DebugLog.log("onRequestError");
        service.notifyMessage("　网络不给力　");
    }
}
