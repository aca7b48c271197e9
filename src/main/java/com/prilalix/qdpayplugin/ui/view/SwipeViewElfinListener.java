/*
 * Receives the device selector's remove, select and add events for SwipeView. Removing clears all
 * stored data. Selecting or adding a serial that has a local driver applies it directly; otherwise
 * updateDriver starts, and its success path later applies currentSerial through message 34.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.ui.callback.DialogCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * 刷卡页面小精灵监听
 */
class SwipeViewElfinListener implements DialogCallback {
    final SwipeView outerView;
    SwipeViewElfinListener(SwipeView outer){outerView=outer;}

    @Override
    public void onRemove() {
        outerView.clearData();
    }

    @Override
    public void onSelect(String serilNum) {
        // Selecting a device restarts first-swipe mode, as the constructor does.
        outerView.driver.setFirstBrush(true);
        outerView.serialNumber = serilNum;
        outerView.currentSerial =  outerView.serialNumber;
        PayPluginHelper.logDebug("getElfin:" +  outerView.serialNumber);
        int currentAdxType = PayPluginHelper.selectDriverVersion(outerView.serialNumber, outerView.dbHelper);
        // Same configuration as applyElfin except that the selector list is not reloaded; the
        // re-check 3 is posted only when the headset is plugged in.
        if(currentAdxType != -1){
            int eqstyle = PayPluginHelper.getDeviceStyle(outerView.serialNumber,outerView.dbHelper);
            outerView.getApp().setEqstyle(eqstyle);

            outerView.adxType=currentAdxType;
            outerView.activity.setElfinCode(outerView.serialNumber);

            outerView.driver.setElfinNum(outerView.serialNumber);
            outerView.driver.setCurrentAdxType(outerView.adxType);
            PayPluginHelper.logKeyValue(SwipeView.TAG,"当前选择的设备编号 :"+ outerView.serialNumber+"类型："+ outerView.adxType);

            PayPluginHelper.logKeyValue(SwipeView.TAG,"当前设备插拔状态 :"+ outerView.driver.getHandsetPlugState());
            if( outerView.driver.getHandsetPlugState() == 1){
                outerView.handler.sendEmptyMessage(3);
            }
        }else{
            // 没有驱动，重新更新驱动

            outerView.updateDriver();
        }

    }
    @Override
    public void onAdd(String serilNum) {
        PayPluginHelper.logDebug("添加的小精灵编号"+serilNum);
        // Unlike onSelect, serialNumber is not changed here; with a known driver only the selector
        // is updated, and otherwise applyElfin sets it once the update succeeds and a driver is
        // found.
        outerView.currentSerial=serilNum;

        if(PayPluginHelper.selectDriverVersion(serilNum, outerView.dbHelper) != -1){
            outerView.elfinSelectView.setEifList(serilNum);
        }else{
            //没有驱动，重新更新驱动
            outerView.updateDriver();
        }

    }
}
