/*
 * Handles the reply to a status check for a transfer or repayment on behalf of TransactionService.
 * The service's requestType decides which result field is filled and which parser is run. A
 * nonzero status or a request error calls notifyNetworkBusy.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONObject;

/**
 * 转账查询或还款查询数据回调更新
 */
class CheckTransferStatusCallback implements ResponseCallback {

    final TransactionService service;

    CheckTransferStatusCallback(TransactionService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Response result) {
        DebugLog.log("onResponse");
        if (result.getStatus() == 0) {
            JSONObject statusResJson = ((PublicPayResponse) result).getJson();
            DebugLog.log("checkTransferStatusResJson" + statusResJson.toString());
            // The reply is acted on only when requestType is "transferv2" or "repaymentv2"; any
            // other value leaves it logged and otherwise ignored.
            if ("transferv2".equals(service.requestType)) {
                // 转账
                service.transferResult = statusResJson;
                // The reply is saved on the service before parsing and tagged "checkTransfer",
                // while TransferCallback and RepaymentCallback call the same parsers with
                // "transfer" and "repayment".
                service.parseTransferResult("checkTransfer", statusResJson);
            } else if ("repaymentv2".equals(service.requestType)) {
                // 还款
                service.repaymentResult = statusResJson;
                service.parseRepaymentResponse("checkTransfer", statusResJson);
            }
        } else {
            service.notifyNetworkBusy();
        }
    }

    @Override
    public void onRequestError(Response result) {
        DebugLog.log("onRequestError");
        service.notifyNetworkBusy();
    }
}
