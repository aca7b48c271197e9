/*
 * Appends a digit key's label to the shared buffer and reports the whole text through onInput.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

class DigitClickListener implements View.OnClickListener {
    final KeyboardView keyboard;
    final int index;

    DigitClickListener(KeyboardView keyboard, int index) {
        this.keyboard = keyboard;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // Input is capped at 15 characters; a sixteenth tap is dropped with no callback at all.
        if (keyboard.inputBuffer.length() < 15) {
            // The appended character is whatever text the button shows, so label "7" turns buffer
            // "12" into "127".
            String inputChar = keyboard.digitButtons[index].getText().toString();
            keyboard.inputBuffer.append(inputChar);
            keyboard.listener.onInput(keyboard.inputBuffer.toString());
        }

    }


}
