/*
 * Four ways to report back: plain text, text with a code, a bare code, or six string fields
 * describing a payment.
 */
package com.prilalix.qdpayplugin.ui.callback;

public interface MessageCallback {
    void onMessage(String message);

    void onMessageWithCode(String message, int code);

    void onErrorCode(int code);

    void onPayDetails(String name, String payAmount, String state,
                      String userName,
                      String phoneNumber, String orderDate);
}
