package com.prilalix.qdpayplugin.ui.callback;

/**
 * The ESN picker's choices: the current code removed, a listed code selected, a new code added.
 */
public interface DialogCallback {
    void onRemove();

    void onSelect(String serialNum);

    void onAdd(String serialNum);
}
