/*
 * Keeps a HeadsetPlugReceiver registered for headset plug broadcasts while the service runs. On
 * each start it registers when the "openautostart" integer, which defaults to 1, equals 1.
 * onDestroy unregisters the receiver and starts the service again. onStartCommand hands off to the
 * base class, which calls onStart.
 */
package com.prilalix.xqd;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prilalix.util.DebugLog;

public class HeadsetPlugService extends Service {
    private HeadsetPlugReceiver receiver;

    private void registerHeadsetReceiver() {
        // The null check keeps repeated starts from registering a second receiver.
        if (null == receiver) {

            receiver = new HeadsetPlugReceiver();
            /*
             * 注册receiver
			 */
            IntentFilter filter = new IntentFilter();
            // Only the plug action is filtered, so media-button broadcasts are not delivered
            // through this registration.
            filter.addAction("android.intent.action.HEADSET_PLUG");
            registerReceiver(receiver, filter);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unregisters only when registration happened, since onStart may have skipped it.
        if (null != receiver)
            unregisterReceiver(receiver);
        // 重启自身
        Intent intent = new Intent();
        intent.setClass(this, HeadsetPlugService.class);
        startService(intent);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        /**
         * 如果开启设定中的自动启动开关  判断为开启状态 就注册
         */
        if (1 == DebugLog.getInteger(getApplicationContext(), "openautostart", 1)) {
            registerHeadsetReceiver();
        }

        super.onStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }


}
