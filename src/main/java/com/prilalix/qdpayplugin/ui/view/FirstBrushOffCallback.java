/*
 * Alert action used by SwipeView.onNetworkError for a failed key download. It clears the
 * first-swipe flag, then posts 3 so SwipeHandler dismisses progress and re-checks the device
 * status.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

/**首次刷卡标志设为false后重新检测
 *
 */
class FirstBrushOffCallback implements HelpActionListener {
    final SwipeView outerView;
    FirstBrushOffCallback(SwipeView outer){outerView=outer;}
    @Override
    public void onAction() {
        outerView.driver.setFirstBrush(false);
        outerView.handler.sendEmptyMessage(3);
    }
}
