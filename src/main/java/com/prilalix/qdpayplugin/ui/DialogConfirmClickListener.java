/*
 * Click handler for the vertical dialog's confirm button: dismisses page.verticalDialog before
 * calling onConfirm on page.confirmListener, which must be set by then.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

/**
 * Closes the vertical dialog, then reports confirm to the page's confirmListener.
 */
class DialogConfirmClickListener implements View.OnClickListener
{
    final BasePage page;

    DialogConfirmClickListener(BasePage page)
    {
        this.page = page;
    }

    @Override
    public void onClick(View v)
    {
        page.verticalDialog.dismiss();
        page.confirmListener.onConfirm();
    }
}
