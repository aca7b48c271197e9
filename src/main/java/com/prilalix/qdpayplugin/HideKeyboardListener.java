/*
 * Asks the activity to hide the keyboard on every touch event, whether down, move or up.
 */
package com.prilalix.qdpayplugin;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch anywhere on the window hides the soft keyboard. The touch is not consumed.
 */
class HideKeyboardListener implements View.OnTouchListener {
	final QDPayPluginActivity activity;

	HideKeyboardListener(QDPayPluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard();
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
