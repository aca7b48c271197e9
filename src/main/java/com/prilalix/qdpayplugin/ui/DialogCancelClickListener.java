/*
 * Click handler for the vertical dialog's cancel button: dismisses page.verticalDialog, then calls
 * onCancel on page.confirmListener, which must be non-null at click time.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

/**
 * Closes the vertical dialog, then reports cancel to the page's confirmListener.
 */
class DialogCancelClickListener implements View.OnClickListener
{
    final BasePage page;

    DialogCancelClickListener(BasePage page)
    {
        this.page = page;
    }

    @Override
    public void onClick(View v)
    {
        page.verticalDialog.dismiss();
        page.confirmListener.onCancel();
    }
}
