/*
 * The dialog is dismissed before onCancel runs; alertDialog and confirmListener are read from the
 * page at click time, not when the listener was made.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

/**
 * Closes the side-by-side dialog, then reports cancel to the page's confirmListener.
 */
class AlertDialogCancelClickListener implements View.OnClickListener
{
    final BasePage page;

    AlertDialogCancelClickListener(BasePage page)
    {
        this.page = page;
    }

    @Override
    public void onClick(View v)
    {
        page.alertDialog.dismiss();
        page.confirmListener.onCancel();
    }
}
