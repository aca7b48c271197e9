/*
 * Keeps submitBinding off the caller's thread; nothing is returned, and an exception ends only
 * this thread.
 */
package com.prilalix.mpos;

/**
 * Runs the activity's binding submission on a separate thread.
 */
class SubmitBindingThread extends Thread {
   SubmitBindingThread(MposBindingActivity activity) {
      this.activity = activity;
   }

   final MposBindingActivity activity;

   @Override
   public void run() {
      this.activity.submitBinding();
   }
}
