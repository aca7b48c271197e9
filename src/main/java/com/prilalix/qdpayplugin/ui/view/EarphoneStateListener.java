/*
 * Mirrors headset plug events into the driver's plug and earphone state fields, then forwards the
 * raw state to the driver.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.receiver.HeadsetCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**监听耳机的插拔状态
 *
 */
class EarphoneStateListener implements HeadsetCallback {
    final QDDrveSo driver;
    EarphoneStateListener(QDDrveSo outer){driver=outer;}
    @Override
    public void onHeadsetPlug(int currentState) {
        PayPluginHelper.logDebug("耳机监听状态："+currentState);

        // Example: 2 sets plug 1 and earphone 2; 1 sets plug 1 and leaves the earphone state
        // unchanged; 0 or less resets both to 0.
        if(currentState >  0) {
            // 耳机插入
            driver.handsetPlugState = 1;
            if(currentState == 2){
                driver.handsetEarphoneState = 2;
            }
        }else {
            driver.handsetEarphoneState = 0;
            driver.handsetPlugState = 0;
            // 用户没有插入设备 或者拔出
        }

        driver.handsetPlug(currentState);
    }
}
