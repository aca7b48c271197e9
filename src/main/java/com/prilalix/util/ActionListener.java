/*
 * DialogUtil's buttons call onAction with no arguments, so the listener carries any state it
 * needs.
 */
package com.prilalix.util;

/** Called when the user takes a dialog's button. */
public interface ActionListener {
    void onAction();
}
