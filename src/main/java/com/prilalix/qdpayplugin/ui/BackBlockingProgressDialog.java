/*
 * ProgressDialog built with the given theme that consumes the BACK key; every other key goes to
 * the normal ProgressDialog handling.
 */
package com.prilalix.qdpayplugin.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * The pages' shared progress dialog. BACK is swallowed, so only the page can close it.
 */
class BackBlockingProgressDialog extends ProgressDialog
{
    final BasePage page;

    BackBlockingProgressDialog(BasePage page, Context context, int theme)
    {
        super(context, theme);
        this.page = page;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true marks BACK as handled, so the default cancel on BACK never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
