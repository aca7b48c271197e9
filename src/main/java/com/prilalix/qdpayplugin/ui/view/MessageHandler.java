/*
 * Runs flow steps for a BusinessView on the looper given at construction, which BusinessView sets
 * to the main looper. Code 200 shows the current question and 201 starts the transaction. Code 3
 * requests the adx status and 11 opens the password page; any other code is ignored.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler
{

    MessageHandler(BusinessView businessview, Looper looper)
    {
        super(looper);
        businessView = businessview;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 200:
            businessView.showQuestion();
            break;

        case 201:
            businessView.startTransaction();
            break;

        case 3:
            QDDrveSo.getInstance(businessView.activity).getAdxStatus();
            break;

        case 11:
            businessView.openRefundView();
            break;
        }
    }

    final BusinessView businessView;
}
