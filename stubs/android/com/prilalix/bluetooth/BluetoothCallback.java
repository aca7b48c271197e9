// Stand-in for the Bluetooth MPOS terminal SDK's com.prilalix.bluetooth.BluetoothCallback (the
// vendor SDK can't be had): the listener that gets every message the terminal sends.
package com.prilalix.bluetooth;

import android.os.Message;

public interface BluetoothCallback {

    /** One terminal message (what = 0xAA00..0xAA0E); called on the link's own thread. */
    void dispatchMessage(Message msg);
}
