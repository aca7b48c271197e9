/*
 * Dismisses the activity's demo popup on any touch if it is showing; returning false leaves the
 * touch unconsumed for the view's normal handling.
 */
package com.prilalix.xqd.orderpayment;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class PopupTouchListener implements OnTouchListener
{
    final OrderPaymentActivity activity;

    PopupTouchListener(OrderPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (activity.popupWindow.isShowing())
        {
            activity.popupWindow.dismiss();
        }
        return false;
    }
}
