/*
 * Two-method callback whose implementer receives pad coordinates as floats, plus a separate signal
 * when focus clears.
 */
package com.prilalix.qdpayplugin.ui;

/**
 * Touch reports from the signing pad: every pen position, then one call when the pen lifts.
 */
public interface FocusCallback {
    void onPointSelected(float x, float y);

    void onFocusCleared();
}
