/*
 * Alert action after a network error: like ErrorCallback, it sends message 3, so MessageHandler
 * requests the adx status again.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

class FailureCallback
    implements HelpActionListener
{

    FailureCallback(BusinessView businessview)
    {
        businessView = businessview;
    }

    @Override
    public void onAction()
    {
        businessView.flowHandler.sendEmptyMessage(3);
    }

    final BusinessView businessView;
}
