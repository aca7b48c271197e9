/*
 * Alert action after a failed request: it sends message 3 to flowHandler, so MessageHandler asks
 * QDDrveSo for the adx status again.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

class ErrorCallback
    implements HelpActionListener
{

    ErrorCallback(BusinessView businessview)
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
