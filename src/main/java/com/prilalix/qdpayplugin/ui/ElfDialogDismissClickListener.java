/*
 * Click handler that only dismisses page.elfDialog; it reports nothing to any listener and leaves
 * the page's other state unchanged.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

/**
 * Closes the ESN help picture.
 */
class ElfDialogDismissClickListener implements View.OnClickListener
{
    final BasePage page;

    ElfDialogDismissClickListener(BasePage page)
    {
        this.page = page;
    }

    @Override
    public void onClick(View v)
    {
        page.elfDialog.dismiss();
    }
}
