/*
 * Stops TransactionService whenever this receiver gets a broadcast, logging the event first; the
 * intent's action and extras are not checked, so any delivered broadcast triggers the stop.
 */
package com.prilalix.xqd.mpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilalix.util.DebugLog;
import com.prilalix.xqd.mpos.activity.TransactionService;

/**
 * 收到退出广播时停止交易服务
 */

public class ExitAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("ExitAppReceiver");
        context.stopService(new Intent(context, TransactionService.class));
    }
}
