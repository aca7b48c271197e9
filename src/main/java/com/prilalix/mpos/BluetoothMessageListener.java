package com.prilalix.mpos;

import android.os.Message;

import com.prilalix.bluetooth.BluetoothCallback;

 /**
  * Passes every Bluetooth callback message unchanged to the activity's message handling.
  */
 class BluetoothMessageListener implements BluetoothCallback {
 BluetoothMessageListener(MposBindingActivity activity) {
         this.activity = activity;
      }


@Override
public void dispatchMessage(Message message) {
      this.activity.handleMessage(message);
   }

     final MposBindingActivity activity;
}
