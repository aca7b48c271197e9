/*
 * Opens the help dialog of the activity's current page when the help text is clicked.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

class HelpClickListener implements View.OnClickListener
{
    final EifSelectView eifView;

    HelpClickListener(EifSelectView eifView)
    {
        this.eifView = eifView;
    }

    @Override
    public void onClick(View v)
    {
        eifView.activity.getCurrentPage().showElfAlert(eifView.activity);
    }
}
