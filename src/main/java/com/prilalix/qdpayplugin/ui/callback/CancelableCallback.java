/*
 * Tells the receiver whether the user cancelled or confirmed, one method each.
 */
package com.prilalix.qdpayplugin.ui.callback;

public interface CancelableCallback {
    void onCancel();

    void onConfirm();
}
