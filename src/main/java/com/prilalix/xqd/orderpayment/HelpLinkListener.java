/*
 * Opens the help page as a view intent when the dialog's help action fires;
 * showRecordPermissionDialog passes it as the help-button listener.
 */
package com.prilalix.xqd.orderpayment;

import android.content.Intent;
import android.net.Uri;

import com.prilalix.util.HelpActionListener;

class HelpLinkListener implements HelpActionListener
{
    final OrderPaymentActivity activity;

    HelpLinkListener(OrderPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAction()
    {
        Uri uri = Uri.parse("https://m.paymentapp.example/help/gps");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
