package com.prilalix.sign;

import android.view.View;

import com.prilalix.util.DebugLog;

class SignConfirmListener implements View.OnClickListener {
    final FrameworkSignActivity activity;

    SignConfirmListener(FrameworkSignActivity frameworksignactivity) {
        activity = frameworksignactivity;
    }

    public void onClick(View view) {
        // With no pending points, message 1 goes to the handler and nothing is submitted.
        if (((FrameworkSignActivity) (activity)).signPoints.size() == 0)
            ((FrameworkSignActivity) (activity)).handler.sendEmptyMessage(1);
        else {
            ((FrameworkSignActivity) activity).buildFinalPoints();
            ((FrameworkSignActivity) (activity)).getWordPadView().saveImage(440, 240);
            // If image.png cannot be read, an empty string is sent as baseimg.
            String s = "";
            try {
                s = DebugLog.streamToString(((FrameworkSignActivity) (activity)).openFileInput("image.png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((FrameworkSignActivity) (activity)).finishWithSignature(s);
        }
    }
}
