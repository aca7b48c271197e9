/*
 * Delivers message 100 from onSignCompleted to showSignDialog on this handler's thread; other
 * codes are ignored.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Message;

class SignHandler extends Handler
{
final PhoneNumberView page;

SignHandler(PhoneNumberView phoneNumberView)
{
    super();
    this.page = phoneNumberView;
}

@Override
public void handleMessage(Message message)
{
    switch (message.what)
    {
    default:
    	break;
    	
    case 100:
        page.showSignDialog();
        break;
    }
}
}
