/*
 * Runs handleQueryResult on the given looper when advanceIfReady posts step 2; other message codes
 * are ignored.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StepHandler extends Handler
{
final PhoneNumberView page;

StepHandler(PhoneNumberView phoneNumberView, Looper looper)
{
    super(looper);
    this.page = phoneNumberView;
}

@Override
public void handleMessage(Message message)
{
    switch (message.what)
    {
    default:
    	break;
    	
    case 2:
        page.handleQueryResult();
        break;
    }
}
}
