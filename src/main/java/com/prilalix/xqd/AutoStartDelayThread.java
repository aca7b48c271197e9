/*
 * Waits 2.5 seconds after a headset plug, then shows the auto-start dialog unless mainLaunched was
 * set meanwhile.
 */
package com.prilalix.xqd;

import com.prilalix.qdpayplugin.ui.view.CardReaderManager;

class AutoStartDelayThread extends Thread {
    final HeadsetPlugReceiver receiver;

    AutoStartDelayThread(HeadsetPlugReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        try {
            sleep(2500L);
            if (!this.receiver.mainLaunched) {
                this.receiver.showAutoStartDialog();
            }
            // The reader is released whether or not the dialog was shown; an interrupt skips both
            // steps.
            CardReaderManager.getInstance(this.receiver.context).release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
