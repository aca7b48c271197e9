/*
 * Long-pressing the delete key wipes all typed text and reports the empty string through onDelete.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

class ClearLongClickListener implements View.OnLongClickListener {
    final KeyboardView keyboard;

    ClearLongClickListener(KeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public boolean onLongClick(View v) {
        // Replacing the builder works because every listener reads keyboard.inputBuffer again on
        // each event.
        keyboard.inputBuffer = new StringBuilder();
        keyboard.listener.onDelete(keyboard.inputBuffer.toString());
        return false;
    }


}
