/*
 * Worker thread that runs BankCardView.queryBankCard with the swipe's track data and device type,
 * keeping its blocking request off the swipe's thread.
 */
package com.prilalix.qdpayplugin.ui.view;

class CardDecryptThread extends Thread
{

    CardDecryptThread(BankCardView bankcardview, String trackData,String deviceType)
    {
        super();
        bankCardView = bankcardview;
        this.trackData = trackData;
        this.deviceType = deviceType;
    }

    @Override
    public void run()
    {
        bankCardView.queryBankCard(trackData,deviceType);
    }

    final String trackData;
    final String deviceType;
    final BankCardView bankCardView;
}
