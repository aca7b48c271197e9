/*
 * Adapts the password keyboard's callbacks to PasswordView: confirmed text goes to verifyPassword,
 * which checks it on a new thread, and a bare confirm leaves the page through onBack.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.ui.callback.TextConfirmCallback;

class InputPasswordListener implements TextConfirmCallback {
    final PasswordView passwordView;

    InputPasswordListener(PasswordView view) {
        this.passwordView = view;
    }

    @Override
    public void onConfirmText(String password) {
        this.passwordView.verifyPassword(password);
    }

    @Override
    public void onConfirm() {
        this.passwordView.onBack();
    }
}
