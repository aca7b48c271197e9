/*
 * Carries a bare integer with no message text alongside it.
 */
package com.prilalix.qdpayplugin.ui.callback;

/**
 * 交易回调错误码
 */
public interface CodeCallback {
    public void onCode(int code);
}
