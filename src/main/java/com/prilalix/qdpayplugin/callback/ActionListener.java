/*
 * Callback that reports whether an action finished successfully or was cancelled.
 */
package com.prilalix.qdpayplugin.callback;

/**
 * 操作结果回调
 *
 */
public interface ActionListener {
	public void onSuccess();

	public void onCancel();
}
