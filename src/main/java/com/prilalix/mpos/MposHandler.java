/*
 * Runs on the given looper and turns numeric message codes from the device-binding flow into
 * screen changes on the activity: scan results, no-device states, Bluetooth failure, alert
 * dismissal, binding success and error toasts.
 */
package com.prilalix.mpos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prilalix.util.DialogUtil;

class MposHandler extends Handler {
   MposHandler(MposBindingActivity activity, Looper looper) {
         super(looper);
      this.activity = activity;
      
   }

     final MposBindingActivity activity;

   @Override
   public void handleMessage(Message msg) {
      // Any progress dialog is dismissed first, for every code, including codes the switch does
      // not handle.
      DialogUtil.dismissDialog();
      switch(msg.what) {
      case 1:
         activity.rightButton.setVisibility(View.VISIBLE);
         activity.titleText.setText("添加设备");
         activity.renderUnboundList();
         activity.hideScanViews();
         break;
      case 2:
         activity.rightButton.setVisibility(View.VISIBLE);
         activity.showNoDevice();
         break;
      case 3:
         activity.rightButton.setVisibility(View.VISIBLE);
         activity.showNoDevice();
         activity.unbindingStatus.setText("蓝牙打开失败");
         break;
      case 4:
         activity.dismissAlert();
         break;
      case 11:
         // Marks the bound set as changed and refreshes both the unbound and bound lists after the
         // success toast.
         activity.bindingChanged = true;
         activity.showToast("绑定成功【mPOS】" + activity.snNumber);
         activity.renderUnboundList();
         activity.showBoundDevices();
         break;
      case -1:
         // A null payload shows nothing; an empty string is replaced by a default failure message
         // before the toast.
         if (msg.obj != null) {
       	  String alertContent=(String) msg.obj;
       	  if("".equals(alertContent)){
       		  alertContent="数据获取失败";
       	  }
         activity.showToast(alertContent);
         }
     	  break;
      }

   }
}
