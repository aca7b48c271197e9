/*
 * Routes taps on PaymentView's title button to its onBack, which calls QDDrveSo onDestroy and
 * reports a cancelled payment.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class PaymentBackListener
    implements android.view.View.OnClickListener
{

    PaymentBackListener(PaymentView paymentview)
    {
        paymentView = paymentview;
    }

    @Override
    public void onClick(View view)
    {
        paymentView.onBack();
    }

    final PaymentView paymentView;
}
