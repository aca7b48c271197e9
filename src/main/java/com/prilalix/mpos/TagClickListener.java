/*
 * Handles a tap on a scanned-device row. The view's tag must hold a ScannedDevice; its MAC is
 * logged, the alert is shown, then a connection is started.
 */
package com.prilalix.mpos;

import android.view.View;

import com.prilalix.util.DebugLog;

class TagClickListener  implements View.OnClickListener{
      TagClickListener(MposBindingActivity activity) {
         this.activity = activity;
      }

     final MposBindingActivity activity;

   @Override
   public void onClick(View v) {
      ScannedDevice device = (ScannedDevice)v.getTag();
      DebugLog.log("点击事件" + device.getMac());
      activity.showAlert();
      activity.connectToMac(device.getMac());
   }
}
