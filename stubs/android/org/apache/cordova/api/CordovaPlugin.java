// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CordovaPlugin (not on Maven Central):
// only the members the app's plug-ins and host use.
package org.apache.cordova.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of every plug-in. The host makes one instance per service and calls initialize before
 * the first execute.
 */
public class CordovaPlugin {

    /** The host, set by initialize. */
    public CordovaInterface cordova;

    /**
     * Takes only the host, unlike Cordova's initialize(CordovaInterface, CordovaWebView), which
     * also keeps the web view.
     */
    public void initialize(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    /**
     * Runs one call from the page. Returns false when the action is not known, which the host
     * reports as an invalid action.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }

    /** Gets the result of an activity the plug-in started through cordova. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
