/*
 * Opens MainActivity from the dialog's confirm button, then finishes the dialog so it is removed
 * from the back stack.
 */
package com.prilalix.xqd;

import android.content.Intent;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DialogActivity activity;

    ConfirmClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
