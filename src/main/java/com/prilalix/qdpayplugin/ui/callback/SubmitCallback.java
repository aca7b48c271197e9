/*
 * Passes six form fields, all strings, on submit, or signals that submitting was abandoned.
 */
package com.prilalix.qdpayplugin.ui.callback;

public interface SubmitCallback {
    void onSubmit(String name, String cardNo, String phoneNo, String date,
                  String cvn2, String idNo);

    void onCancelSubmit();
}
