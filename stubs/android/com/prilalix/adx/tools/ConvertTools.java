// Stand-in for the audio-jack card-reader SDK's com.prilalix.adx.tools.ConvertTools (the vendor SDK
// can't be had): the hex codec.
package com.prilalix.adx.tools;

public class ConvertTools {

    /** Uppercase hex, two digits a byte; e.g. {0x5F, 0x01} gives "5F01". */
    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    /** Each pair of hex digits (either case) becomes one byte; e.g. "5f01" gives {0x5F, 0x01}. */
    public static byte[] strToHexByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
