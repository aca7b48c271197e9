// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CallbackContext (not on Maven Central):
// only the result forms the app's plug-ins send.
package org.apache.cordova.api;

import org.json.JSONObject;

/**
 * The answer channel of one call from the page. It keeps the last status and payload sent, and
 * hands each result to the listener when the host set one.
 */
public class CallbackContext {

    public enum Status {
        NO_RESULT, OK, ERROR
    }

    /** Gets each result sent through a CallbackContext. */
    public interface Listener {
        void onResult(CallbackContext callbackContext, Status status, Object payload);
    }

    private final String callbackId;
    private Listener listener;
    private Status status = Status.NO_RESULT;
    private Object payload;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public CallbackContext(String callbackId, Listener listener) {
        this.callbackId = callbackId;
        this.listener = listener;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** NO_RESULT until the plug-in answers. */
    public Status getStatus() {
        return status;
    }

    /** The last payload: null for success(), else the JSONObject, String or Integer sent. */
    public Object getPayload() {
        return payload;
    }

    public boolean isFinished() {
        return status != Status.NO_RESULT;
    }

    /**
     * Every call records the new status and reaches the listener again, unlike Cordova's
     * CallbackContext, which logs and ignores any result sent after a finishing one; this stub has
     * no keep-callback flag.
     */
    private synchronized void send(Status status, Object payload) {
        this.status = status;
        this.payload = payload;
        if (listener != null) {
            listener.onResult(this, status, payload);
        }
    }

    public void success() {
        send(Status.OK, null);
    }

    public void success(JSONObject message) {
        send(Status.OK, message);
    }

    public void success(String message) {
        send(Status.OK, message);
    }

    public void error(int message) {
        send(Status.ERROR, Integer.valueOf(message));
    }

    public void error(String message) {
        send(Status.ERROR, message);
    }

    public void error(JSONObject message) {
        send(Status.ERROR, message);
    }
}
