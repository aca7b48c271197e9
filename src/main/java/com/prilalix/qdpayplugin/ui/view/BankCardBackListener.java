/*
 * Routes taps on BankCardView's title button to its onBack, which ends the card-number request and
 * reports it.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class BankCardBackListener
    implements android.view.View.OnClickListener
{

    BankCardBackListener(BankCardView bankcardview)
    {
        bankCardView = bankcardview;
    }

    @Override
    public void onClick(View view)
    {
        bankCardView.onBack();
    }

    final BankCardView bankCardView;
}
