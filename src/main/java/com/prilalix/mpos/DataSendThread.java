package com.prilalix.mpos;

class DataSendThread extends Thread {
     DataSendThread(MposBindingActivity activity, String snString) {
         this.activity = activity;
         text = snString;
   }

     final MposBindingActivity activity;
     final String text;

   @Override
   public void run() {
      // The shared static connection may be null, and then nothing is sent.
      if(MposBindingActivity.bluetooth != null) {
         MposBindingActivity.bluetooth.connect(text);
      }

   }
}
