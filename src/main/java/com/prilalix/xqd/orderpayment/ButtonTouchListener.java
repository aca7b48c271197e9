package com.prilalix.xqd.orderpayment;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.prilalix.xqd.R;

/**
 * Swaps a number key's text colour on press and on release or cancel. Returning false lets the
 * click listener still receive the tap.
 */
class ButtonTouchListener implements OnTouchListener
{
    final OrderPaymentActivity activity;

    final int index;

    ButtonTouchListener(OrderPaymentActivity activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                activity.numberButtons[index].setTextColor(activity.getResources().getColor(R.color.qdwhilte));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.numberButtons[index].setTextColor(activity.getResources().getColor(R.color.qdblack));
                break;
        }
        return false;
    }

}
