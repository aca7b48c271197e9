/*
 * Alert action for SwipeHandler case -21; it stops the driver's swipe thread through the SwipeView
 * this handler belongs to.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

/**无法对应驱动时停止刷卡线程
 *
 */
class StopAdxCallback implements HelpActionListener {
    final SwipeHandler handler;
    StopAdxCallback(SwipeHandler outer){handler=outer;}
    @Override
    public void onAction() {
        handler.outerView.driver.stopAdxThread();
    }
}
