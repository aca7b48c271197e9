/*
 * Delivers the whole ConsumeResponse object in one call instead of separate fields.
 */
package com.prilalix.qdpayplugin.ui.callback;

import com.prilalix.qdpayplugin.consume.ConsumeResponse;

/**
 * 交易回调账单信息
 */
public interface ResultCallback {
    void onResult(ConsumeResponse response);
}
