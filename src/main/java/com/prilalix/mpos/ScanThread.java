/*
 * Calls the activity's scanForDevices on a new thread and logs before and after. The call blocks
 * this thread until it returns, and the thread then ends.
 */
package com.prilalix.mpos;

import android.os.Looper;

import com.prilalix.util.DebugLog;

class ScanThread extends Thread {
     ScanThread(MposBindingActivity activity) {
         this.activity = activity;
      }

     final MposBindingActivity activity;

   @Override
   public void run() {
      DebugLog.log("startConnect********");

      // Handlers created inside scanForDevices need a Looper on this thread; it is prepared here but
      // loop() is not called.
      Looper.prepare();
      activity.scanForDevices();
      DebugLog.log("startConnect########");
   }
}
