/*
 * Computes a stream's MD5 digest chunk by chunk and renders the 16 digest bytes as 32 hex
 * characters.
 */
package com.prilalix.util;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a stream, as lower-case hex.
 */
public class Md5Util {

    /** Reads the stream to its end (it is left open); "" when reading or hashing fails. */
    public static String getMd5(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len;
            // Reading 4096 bytes at a time keeps memory fixed for any stream size, and update
            // takes only the len bytes actually read.
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The & 0xff turns a negative byte into 0–255 so %02x always gives two digits, for
                // example -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            DebugLog.log("getMd5: " + e);
            return "";
        }
    }
}
