/*
 * Response for the status query that supplies a TransferRefundResultParser through createParser;
 * the rest of its handling comes from ParsedResponse.
 */
package com.prilalix.qdpayplugin.transferrefund.query;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

public class TransferRefundResponseFactory extends ParsedResponse {

    public TransferRefundResponseFactory(BaseRequest baseRequest) {
        super(baseRequest);
    }

    @Override
    public ResponseParser createParser() {
        // A new parser is built on each call, so parsed results are never shared between calls.
        return new TransferRefundResultParser();
    }

}
