/*
 * Receives the keyboard's full current text after each character added or removed.
 */
package com.prilalix.qdpayplugin.ui;

public interface KeyboardListener {
    public void onInput(String text);

    public void onDelete(String text);
}
