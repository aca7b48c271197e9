package com.prilalix.qdpayplugin.ui.callback;

/**
 * onConfirmText carries a string parameter named json, and onConfirm carries nothing.
 */
public interface TextConfirmCallback {
    void onConfirmText(String json);

    void onConfirm();
}
