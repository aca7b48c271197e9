/*
 * A BaseHttpRequest that also keeps the page call's CallbackContext, so whoever gets its Response
 * can reach that call through getRequest() and this getter.
 */
package com.prilalix.plugin;

import android.app.Activity;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.ResponseCallback;

import org.apache.cordova.api.CallbackContext;

/**
 * One request sent for the page by ShellNetProxy. It carries the page's callback, so the reply
 * (a plain Response holding the raw body) can be answered to the right call.
 */
public class ProxyRequest extends BaseHttpRequest {

    private final CallbackContext callbackContext;

    public ProxyRequest(ResponseCallback plugin, Activity activity, CallbackContext callbackContext) {
        // The activity serves as the request's Context.
        super(activity);
        this.callbackContext = callbackContext;
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }
}
