/*
 * Starts the activity's scan animation when run; initViews posts it to the icon view.
 */
package com.prilalix.mpos;

class AnimationStarter implements Runnable {
    final MposBindingActivity activity;
    AnimationStarter(MposBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scanAnimation.start();
    }
}
