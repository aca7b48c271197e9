/*
 * Receives device status codes from QDDrveSo, stores the raw code on PasswordView, and forwards a
 * mapped code to its main-looper statusHandler.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.ui.callback.CodeCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

class ElfinStatusListener implements CodeCallback {
    final PasswordView passwordView;

    ElfinStatusListener(PasswordView view) {
        this.passwordView = view;
    }

    @Override
    public void onCode(int revcont) {
        this.passwordView.elfinStatus = revcont;
        PayPluginHelper.logDebug("elfinstatus:" + this.passwordView.elfinStatus);
        // 13 and -21 are both sent as 0 and 4 is sent as 2; for example, an onCode(4) call stores
        // 4 but posts message 2.
        if (13 == revcont || -21 == revcont) {
            revcont = 0;
        }
        if (4 == revcont) {
            revcont = 2;
        }
        this.passwordView.statusHandler.sendEmptyMessage(revcont);
    }
}
