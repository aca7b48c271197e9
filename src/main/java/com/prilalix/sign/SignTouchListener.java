/*
 * Set on the pad as its FocusCallback, it appends to the activity's signPoints list. The fraction
 * of each coordinate is dropped: a point at 12.7, 40.2 adds 12, 40.
 */
package com.prilalix.sign;

import com.prilalix.qdpayplugin.ui.FocusCallback;

/**
 * Records the pad's points for FrameworkSignActivity as x,y pairs; a pen lift adds -1, 0.
 */
class SignTouchListener implements FocusCallback {
    final FrameworkSignActivity activity;

    SignTouchListener(FrameworkSignActivity activity) {
        this.activity = activity;
    }

    public void onPointSelected(float x, float y) {
        activity.signPoints.add((int) x);
        activity.signPoints.add((int) y);
    }

    public void onFocusCleared() {
        activity.signPoints.add(-1);
        activity.signPoints.add(0);
    }
}
