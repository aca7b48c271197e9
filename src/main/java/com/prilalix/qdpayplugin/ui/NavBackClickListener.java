/*
 * Forwards a back-button click to the NavBar's backListener; it is the button's listener only
 * until setBackListener replaces it.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

class NavBackClickListener implements View.OnClickListener
{
    final NavBar navBar;

    NavBackClickListener(NavBar navBar)
    {
        this.navBar = navBar;
    }

    @Override
    public void onClick(View v)
    {

        this.navBar.backListener.onClick(v);

    }
}
