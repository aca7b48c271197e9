/*
 * Gives a digit key visible press feedback by switching its text color when touched and switching
 * it back when released.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.MotionEvent;
import android.view.View;

import com.prilalix.xqd.R;

class DigitTouchListener implements View.OnTouchListener {
    final KeyboardView keyboard;
    final int index;

    DigitTouchListener(KeyboardView keyboard, int index) {
        this.keyboard = keyboard;
        this.index = index;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up change the color; any other action leaves whichever color was last set.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                keyboard.digitButtons[index].setTextColor(keyboard.context.getResources().getColor(R.color.qdwhilte));
                break;
            case MotionEvent.ACTION_UP:
                keyboard.digitButtons[index].setTextColor(keyboard.context.getResources().getColor(R.color.qdblack));
                break;
        }
        // Returning false leaves the event unconsumed, so the button still handles it and its
        // DigitClickListener fires on release.
        return false;
    }
}
