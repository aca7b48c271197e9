package com.prilalix.qdpayplugin.ui.callback;

/**
 * onConfirmText carries the typed password, and onConfirm carries nothing.
 */
public interface TextConfirmCallback {
    void onConfirmText(String password);

    void onConfirm();
}
