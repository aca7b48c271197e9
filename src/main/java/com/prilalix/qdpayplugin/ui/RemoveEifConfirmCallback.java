/*
 * Links the remove confirmation to the selection view's listener, reaching the view through the
 * click listener that created this callback.
 */
package com.prilalix.qdpayplugin.ui;

import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;

class RemoveEifConfirmCallback implements CancelableCallback
{
    final RemoveEifClickListener removeListener;

    RemoveEifConfirmCallback(RemoveEifClickListener removeListener)
    {
        this.removeListener = removeListener;
    }

    @Override
    public void onConfirm()
    {
        // Reports the removal through onRemove only when a listener is set.
        if (this.removeListener.eifView.eifListener != null)
            this.removeListener.eifView.eifListener.onRemove();
    }

    /**
     * Cancel has no effect, and the list is left as it is.
     */
    @Override
    public void onCancel()
    {

    }
}
