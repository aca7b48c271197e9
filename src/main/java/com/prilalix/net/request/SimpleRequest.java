/*
 * Concrete BaseRequest that keeps every base default (POST, plugin headers, base URL, timeout) and
 * adds nothing.
 */
package com.prilalix.net.request;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.callback.ResultListener;

public class SimpleRequest extends BaseRequest {

    public SimpleRequest(Context context, ResultListener callback) {
        super(context, callback);
    }

    /**
     * Returns null, so this type supplies no Response object of its own.
     */
    @Override
    public Response createResponse() {
        return null;
    }
}
