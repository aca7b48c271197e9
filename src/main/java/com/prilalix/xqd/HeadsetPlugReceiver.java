/*
 * Drives CardReaderManager from headset plug broadcasts and opens MainActivity when the reader
 * reports a message. On plug, if "autostart" is false and the app is not in the foreground, it
 * registers itself as the reader's data and status callback, starts the reader and launches an
 * AutoStartDelayThread. On unplug it resets its state and releases the reader. The context saved
 * by onReceive is shared with the callbacks, isAppForeground and the delay thread, and
 * mainLaunched carries state from onMessage to that thread.
 */
package com.prilalix.xqd;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.prilalix.qdpayplugin.ui.callback.CodeCallback;
import com.prilalix.qdpayplugin.ui.callback.MessageCallback;
import com.prilalix.qdpayplugin.ui.view.CardReaderManager;
import com.prilalix.util.DebugLog;

import java.util.List;

public class HeadsetPlugReceiver extends BroadcastReceiver implements
        MessageCallback, CodeCallback {
    /**
     * Replaced on every broadcast; the callbacks and the delay thread use whichever context
     * arrived last.
     */
    Context context;
    /**
     * Set once onMessage opens MainActivity, cleared on unplug, and read by AutoStartDelayThread
     * to skip the dialog.
     */
    boolean mainLaunched = false;
    // 插入状态:1 拔出后:-1
    private int headsetState = -1;

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action))// 耳机插拔
        {
            // A missing extra gives -1; any value other than 1, such as 0, takes the unplug
            // branch.
            headsetState = intent.getIntExtra("state", -1);
            if (headsetState == 1) {//插入
                if (!DebugLog.getBoolean(this.context, "autostart", false)
                        && !isAppForeground()) {
                    CardReaderManager.getInstance(this.context)
                            .setFallbackSerialNumber("");
                    CardReaderManager.getInstance(this.context)
                            .setDataCallback(this);
                    CardReaderManager.getInstance(this.context)
                            .setCardReadable(true);
                    CardReaderManager.getInstance(context).setStatusListener(
                            this);
                    // start runs only when the reader is not already started, so repeated plug
                    // events do not start it twice.
                    if (!CardReaderManager.getInstance(this.context)
                            .isStarted()) {
                        CardReaderManager.getInstance(this.context).start();
                    }
                    // A new delay thread is started for each qualifying plug event.
                    new AutoStartDelayThread(this).start();
                    DebugLog.log("***********插入**********************");
                }

            } else {
                // Unplugging also clears mainLaunched, so the next plug can show the dialog again.
                this.headsetState = -1;
                this.mainLaunched = false;
                CardReaderManager.getInstance(this.context).release();
                DebugLog.log("***************拔出****************");
            }

        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {

            KeyEvent keyEvent = (KeyEvent) intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null) {
                int keyCode = keyEvent.getAction();
            }
        }

    }

    @Override
    public void onMessage(String message) {
        // Empty messages are ignored; only a non-empty message while the app is in the background
        // opens MainActivity.
        if (!"".equals(message)) {// receive a message
            try {
                if (!isAppForeground()) {// app在后台
                    mainLaunched = true;
                    Intent intent = new Intent(context, MainActivity.class);
                    // Required because the context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

    }

    @Override
    public void onErrorCode(int code) {
    }

    @Override
    public void onPayDetails(String arg0, String arg1, String arg2,
                             String arg3, String arg4, String orderId) {
    }

    // app是否在前台运行
    public boolean isAppForeground() {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The app's task stays in the task list after Home, so its process is looked at: it
        // returns true only while this package's process runs in the foreground.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(packageName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }

    // 显示弹出窗口
    public void showAutoStartDialog() {
        // Checked again because this runs 2.5 seconds after the plug event, and the preference may
        // have changed in between.
        if (!DebugLog.getBoolean(this.context, "autostart", false)) {
            Intent intent = new Intent(this.context, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void onCode(int status) {
        // Every status code, whatever its value, starts card reading.
        CardReaderManager.getInstance(this.context).startCardReading();
    }

    @Override
    public void onMessageWithCode(String message, int status) {

    }

}
