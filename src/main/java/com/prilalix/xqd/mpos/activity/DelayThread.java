/*
 * Waits 3000 ms on its own thread, then sends empty message 3 to the activity's handler; an
 * interrupt during the wait means the message is never sent.
 */
package com.prilalix.xqd.mpos.activity;

/**
 * 延时3秒后发送消息3
 *
 */
class DelayThread extends Thread {

    final MposUpdateConnectActivity activity;

    DelayThread(MposUpdateConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
            activity.handler.sendEmptyMessage(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
