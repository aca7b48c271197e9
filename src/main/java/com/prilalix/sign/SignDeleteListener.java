package com.prilalix.sign;

import android.view.View;

/**
 * Wipes the pad and keeps the wiped points as a run of the signature store.
 */
class SignDeleteListener implements View.OnClickListener {
    final FrameworkSignActivity activity;

    SignDeleteListener(FrameworkSignActivity frameworksignactivity) {
        activity = frameworksignactivity;
    }

    public void onClick(View view) {
        activity.getWordPadView().clear();
        activity.submitSignature();
    }
}
