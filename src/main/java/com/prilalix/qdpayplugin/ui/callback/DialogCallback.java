package com.prilalix.qdpayplugin.ui.callback;

/**
 * onFailure reports its error code as a String, not an int.
 */
public interface DialogCallback {
    void onSuccess();

    void onSuccessWithText(String value);

    void onFailure(String errorCode);
}
