/*
 * Opens or collapses the code list panel and switches the toggle button's label to match.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

import com.prilalix.xqd.R;

class ToggleEifListClickListener implements View.OnClickListener
{
    final EifSelectView eifView;

    ToggleEifListClickListener(EifSelectView eifView)
    {
        this.eifView = eifView;
    }

    @Override
    public void onClick(View v)
    {
        eifView.hideKeyboard();
        // With no listener set, the click only hides the keyboard and the panel stays as it is.
        if (eifView.eifListener != null)
        {
            // A GONE panel opens and the button gets the "up" label; a visible or invisible panel
            // collapses and the button gets the "change" label.
            if (eifView.listLayout.getVisibility() == View.GONE)
            {
                eifView.toggleButton.setText(eifView.getResources().getString(R.string.select_elf_up));
                eifView.getListLayout().setVisibility(View.VISIBLE);
            }
            else
            {
                eifView.toggleButton.setText(eifView.getResources().getString(R.string.select_elf_change));
                eifView.getListLayout().setVisibility(View.GONE);
            }
        }
    }
}
