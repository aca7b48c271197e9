/*
 * Alert action used by SwipeView.onRequestFailure for a failed key download. It does the same as
 * FirstBrushOffCallback: it clears the first-swipe flag before posting the re-check message 3.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

/**重置首次刷卡状态
 *
 */
class FirstBrushResetCallback implements HelpActionListener {
    final SwipeView outerView;
    FirstBrushResetCallback(SwipeView outer){outerView=outer;}
    @Override
    public void onAction() {
        // 把首次刷卡标志设为false 再检查小精灵状态
        outerView.driver.setFirstBrush(false);
        outerView.handler.sendEmptyMessage(3);
    }
}
