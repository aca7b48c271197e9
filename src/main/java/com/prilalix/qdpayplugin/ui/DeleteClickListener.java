/*
 * Removes the last typed character, if any, and reports the remaining text through onDelete.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final KeyboardView keyboard;

    DeleteClickListener(KeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View view) {
        int len = keyboard.inputBuffer.length();
        // On an empty buffer nothing is removed, but onDelete still fires with an empty string.
        if (len > 0) {
            keyboard.inputBuffer.deleteCharAt(len - 1);
        }
        keyboard.listener.onDelete(keyboard.inputBuffer.toString());
    }

}
