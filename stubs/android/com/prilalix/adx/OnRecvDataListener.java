// Stand-in for the audio-jack card-reader SDK's com.prilalix.adx.OnRecvDataListener (the vendor SDK
// can't be had): how a driver reports the progress of a read.
package com.prilalix.adx;

/**
 * Called on the reading thread while getTrackData waits: state 1 = card data started to come in,
 * 3 = all data received, -5 = a two-way reader was read with a one-way driver. data is null.
 */
public interface OnRecvDataListener {
    void OnRecvDataNotify(int dataLen, int state, String data);
}
