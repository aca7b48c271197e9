package com.prilalix.qdpayplugin.ui.view;

/**
 * Runs queryBankCard off the main thread because it blocks on the network request.
 */
class CardDecryptThread extends Thread
{

    CardDecryptThread(BankCardView bankcardview, String s,String s2)
    {
        super();
        bankCardView = bankcardview;
        rand = s;
        cardNo = s2;
    }

    @Override
    public void run()
    {
        // The thread ends after this single call. Results go back through the activity.
        bankCardView.queryBankCard(rand,cardNo);
    }

    final String rand;
    final String cardNo;
    final BankCardView bankCardView;
}
