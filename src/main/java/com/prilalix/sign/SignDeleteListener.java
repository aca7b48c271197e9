/*
 * Attached to the pad's delete button. It gets the pad from the activity, wipes it, and then has
 * the activity submit what was recorded.
 */
package com.prilalix.sign;

import android.view.View;

/**
 * Wipes the pad and keeps the wiped points as a run of the signature store.
 */
class SignDeleteListener implements View.OnClickListener {
    final FrameworkSignActivity activity;

    SignDeleteListener(FrameworkSignActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.getWordPadView().clear();
        activity.submitSignature();
    }
}
