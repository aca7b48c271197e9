package com.prilalix.util;

/** The listener of a dialog's first (confirm or help) button. */
public interface HelpActionListener extends ActionListener {
}
