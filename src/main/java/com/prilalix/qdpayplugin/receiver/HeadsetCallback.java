package com.prilalix.qdpayplugin.receiver;

/**
 * 耳机插拔监听
 */
public interface HeadsetCallback {
    /** The HEADSET_PLUG "state" extra: 1 plugged in, 0 pulled out (-1 if missing). */
    void onHeadsetPlug(int state);
}
