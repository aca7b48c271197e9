/*
 * Click handler for the side-by-side dialog's confirm button: it dismisses page.alertDialog first,
 * then calls onConfirm on page.confirmListener, which must already be set.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

/**
 * Closes the side-by-side dialog, then reports confirm to the page's confirmListener.
 */
class AlertDialogConfirmClickListener implements View.OnClickListener
{
    final BasePage page;

    AlertDialogConfirmClickListener(BasePage page)
    {
        this.page = page;
    }

    @Override
    public void onClick(View v)
    {
        page.alertDialog.dismiss();
        page.confirmListener.onConfirm();
    }
}
