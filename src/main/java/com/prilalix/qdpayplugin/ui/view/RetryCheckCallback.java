/*
 * Alert action for SwipeHandler case 32. It posts 3 to the view's handler to re-check the device
 * and leaves the first-swipe flag as the key-download handler set it.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

/**再检测
 *
 */
class RetryCheckCallback implements HelpActionListener {
    final SwipeHandler handler;
    RetryCheckCallback(SwipeHandler outer){handler=outer;}
    @Override
    public void onAction() {
        handler.outerView.handler.sendEmptyMessage(3);
    }
}
