/*
 * Base for plugin HTTP requests: the constructor presets POST, the plugin app's headers, the
 * shared base URL and the app's network timeout, and keeps a ResultListener that callers read back
 * through getCallback.
 */
package com.prilalix.net.request;

import android.content.Context;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;

public abstract class BaseRequest extends BaseHttpRequest {

    /**
     * Copied once when the class loads, so a later reassignment of DebugLog.baseUrl does not reach
     * new requests.
     */
    private static String baseUrl = DebugLog.baseUrl;
    private ResultListener callback;

    public BaseRequest(Context context, ResultListener callback) {
        super(context);
        setCallback(callback);
        setMethod("POST");
        QDPayPluginApp app = QDPayPluginApp.app;
        setHeaders(app.getHeader());
        setUrl(baseUrl);
        setTimeout(app.getNetwork_timeout());
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public ResultListener getCallback(){
        return callback;
    }

}
