package com.prilalix.qdpayplugin.ui;

import android.view.View;

/**
 * Closes the ESN help picture.
 */
class ThirdDialogDismissClickListener implements View.OnClickListener
{
    final BasePage page;

    ThirdDialogDismissClickListener(BasePage page)
    {
        this.page = page;
    }

    @Override
    public void onClick(View v)
    {
        page.elfDialog.dismiss();
    }
}
