/*
 * RequestManager calls this on its worker thread, and never for errors.
 */
package com.prilalix.net;

/** Gets a response that came back without error. */
public interface Callback {
    void onResponse(Response response);
}
