/*
 * Calls connect with the given MAC on its own thread, through the static bluetooth object held by
 * MposBindingActivity.
 */
package com.prilalix.mpos;

class DeviceConnectThread extends Thread {
     DeviceConnectThread(MposBindingActivity activity, String mac) {
         this.activity = activity;
         this.mac = mac;
   }

     final MposBindingActivity activity;
     final String mac;

   @Override
   public void run() {
      // The shared static connection may be null, and then nothing is sent.
      if(MposBindingActivity.bluetooth != null) {
         MposBindingActivity.bluetooth.connect(mac);
      }

   }
}
