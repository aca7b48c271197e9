/*
 * Closes the dialog without starting anything when cancel is clicked.
 */
package com.prilalix.xqd;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DialogActivity activity;

    CancelClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
