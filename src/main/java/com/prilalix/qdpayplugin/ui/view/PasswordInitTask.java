/*
 * Executes PasswordView's initRequest off the caller's thread; sendInitRequest assigns that
 * request before starting this task.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.RequestManager;

class PasswordInitTask implements Runnable {
    final PasswordView passwordView;

    PasswordInitTask(PasswordView view) {
        this.passwordView = view;
    }

    @Override
    public void run() {
        RequestManager.execute(this.passwordView.initRequest);
    }
}
