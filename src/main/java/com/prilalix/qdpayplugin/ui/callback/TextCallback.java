/*
 * Delivers one string through a single method.
 */
package com.prilalix.qdpayplugin.ui.callback;

public interface TextCallback {
    void onText(String text);
}
