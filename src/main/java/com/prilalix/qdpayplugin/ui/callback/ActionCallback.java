/*
 * Signals a finished action through one call with no arguments.
 */
package com.prilalix.qdpayplugin.ui.callback;

public interface ActionCallback {
    public void onDone();
}
