/*
 * Help-action listener held by a SwipeHandler; its only action posts an empty message to the
 * handler of the SwipeHandler's outerView.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

/**重新检测小精灵状态
 *
 */
class CardRejectedCallback implements HelpActionListener {
    final SwipeHandler handler;
    CardRejectedCallback(SwipeHandler outer){handler=outer;}
    @Override
    public void onAction() {
        // Confirming the -20 alert re-checks the device through handler message 3.
        handler.outerView.handler.sendEmptyMessage(3);
    }
}
