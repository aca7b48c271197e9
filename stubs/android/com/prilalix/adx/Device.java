// Stand-in for the audio-jack card-reader SDK's com.prilalix.adx.Device (the vendor SDK can't be
// had): checks the form of a reader serial number typed by the user.
package com.prilalix.adx;

public class Device {

    /** 1 for a serial of 10 to 12 ASCII letters or digits, else 0. */
    public int checkSerialNum(String serial) {
        return serial != null && serial.matches("[A-Za-z0-9]{10,12}") ? 1 : 0;
    }
}
