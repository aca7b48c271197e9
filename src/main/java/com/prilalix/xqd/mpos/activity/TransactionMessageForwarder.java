/*
 * Bridges BluetoothCallback to TransactionService: each Message delivered to dispatchMessage goes
 * unchanged to service.handleMessage, on whatever thread the caller uses.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Message;

import com.prilalix.bluetooth.BluetoothCallback;

class TransactionMessageForwarder implements BluetoothCallback {

    final TransactionService service;

    TransactionMessageForwarder(TransactionService service) {
        this.service = service;
    }

    @Override
    public void dispatchMessage(Message msg) {
        service.handleMessage(msg);
    }
}
