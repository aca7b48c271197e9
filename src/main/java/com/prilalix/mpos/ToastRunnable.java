/*
 * Captures an activity and a text so showing the toast can be deferred and executed later as a
 * Runnable.
 */
package com.prilalix.mpos;

import com.prilalix.util.DialogUtil;

class ToastRunnable implements Runnable {
   @Override
   public void run() {
      DialogUtil.showToast(activity, text);
   }

   ToastRunnable(MposBindingActivity activity, String text) {
      this.activity = activity;
      this.text = text;
   }

   final MposBindingActivity activity;
   final String text;
}
