/*
 * Handles the signature confirm button. With no pending points it only sends message 1 to the
 * activity's handler. Otherwise it closes the points, saves the pad as a 440 by 240 image, reads
 * image.png back as a string and finishes with it.
 */
package com.prilalix.sign;

import android.view.View;

import com.prilalix.util.DebugLog;

class SignConfirmListener implements View.OnClickListener {
    final FrameworkSignActivity activity;

    SignConfirmListener(FrameworkSignActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.signPoints.size() == 0)
            activity.handler.sendEmptyMessage(1);
        else {
            activity.buildFinalPoints();
            activity.getWordPadView().saveImage(440, 240);
            String image = "";
            // If reading fails, image stays empty and the activity still finishes with RESULT_OK.
            try {
                image = DebugLog.streamToString(activity.openFileInput("image.png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.finishWithSignature(image);
        }
    }
}
