/*
 * On click, cancels the activity's open dialog, clears that reference, then stops the Bluetooth
 * scan.
 */
package com.prilalix.mpos;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
    CancelClickListener(MposBindingActivity activity) {
         this.activity = activity;
      }

     final MposBindingActivity activity;

   @Override
   public void onClick(View v) {
      activity.dialog.cancel();
      activity.dialog = null;
      activity.stopBluetoothScan();
   }
}
