/*
 * Asks the user, through the current page's confirm dialog, whether to remove a code, passing a
 * callback that reports the removal if confirmed.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

import com.prilalix.xqd.R;

class RemoveEifClickListener implements View.OnClickListener
{
    final EifSelectView eifView;

    RemoveEifClickListener(EifSelectView eifView)
    {
        this.eifView = eifView;
    }

    @Override
    public void onClick(View v)
    {
        // The confirm button is enabled, and the lengths of the ok and cancel labels decide which
        // dialog layout showConfirm uses.
        eifView.activity.getCurrentPage().showConfirm(
                eifView.activity,
                eifView.getResources().getString(R.string.qd_prompt),
                eifView.getResources().getString(R.string.ok),
                eifView.getResources().getString(R.string.cancel),
                eifView.getResources().getString(R.string.select_elf_msg1),
                true,
                new RemoveEifConfirmCallback(this));
    }
}
