/*
 * Stores a status-0 transfer reply on TransactionService.transferResult and parses it with the tag
 * "transfer". A nonzero status calls both notifyNetworkBusy and notifyMessage, while a request
 * error calls only notifyMessage.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

/**
 * 转账回调处理器，解析用户得到的返回数据
 */
class TransferCallback implements ResponseCallback {

    final TransactionService service;

    TransferCallback(TransactionService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Response result) {
        DebugLog.log("onResponse");
        if (result.getStatus() == 0) {
            // The field is filled before parsing, matching how CheckTransferStatusCallback fills
            // it for "checkTransfer" replies.
            service.transferResult = ((PublicPayResponse) result).getJson();
            DebugLog.log("transferResJson" + service.transferResult.toString());
            service.parseTransferResult("transfer", service.transferResult);
        } else {
            service.notifyNetworkBusy();
            service.notifyMessage("　网络不给力　");
        }
    }

    @Override
    public void onRequestError(Response result) {
        DebugLog.log("onRequestError");
        service.notifyMessage("　网络不给力　");
    }
}
