package com.prilalix.mpos;

import android.os.Message;

import com.prilalix.bluetooth.BluetoothCallback;

 /**
  * Passes every Bluetooth callback message unchanged to the activity's connection-state handling.
  */
 class BluetoothMessageListener implements BluetoothCallback {
 BluetoothMessageListener(MposBindingActivity activity) {
         this.activity = activity;
      }


@Override
public void onMessage(Message message) {
      this.activity.handleConnectionState(message);
   }

     final MposBindingActivity activity;
}
