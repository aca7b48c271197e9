// Stand-in for the audio-jack card reader itself, the hardware behind the vendor SDK com.prilalix.adx
// (neither can be had). A run drives it through the static methods below; the drivers (QDLinkBase
// and its QDLink classes) talk to it.
package com.prilalix.adx;

import android.content.Context;
import android.content.Intent;

import com.prilalix.adx.tools.ConvertTools;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One reader at a time sits in the phone's jack. Each reader serial has a key pair {公钥, 私钥}
 * (two AES-128 keys, 32 hex chars each): set by the run (setKeys), else made at random when the
 * reader is first plugged in, and replaced by the keys the app hands to a driver (the keys it got
 * from 密钥下载). A swiped card's track-2 text is given out as uppercase hex of
 * AES/ECB/PKCS5Padding(公钥, UTF-8 text); a PIN as the same with 私钥.
 */
public final class Reader {

    private static final Object lock = new Object();
    private static final Map<String, String[]> keys = new HashMap<String, String[]>();
    private static final SecureRandom random = new SecureRandom();

    private static String serial;           // reader in the jack, or null
    private static boolean twoWay;          // it answers status and serial queries
    private static String card;             // track-2 text swiped and not yet read
    private static QDLinkBase reading;      // driver whose getTrackData waits, or null
    private static boolean aborted;
    private static boolean inCall;
    private static String lastTrack;        // last track data given out, and its reader
    private static String lastTrackSerial;

    private Reader() {
    }

    /**
     * Puts the reader with this serial in the jack (replacing any other). twoWayReader: a two-way
     * reader (T drivers) answers status and serial queries; a one-way one (O drivers) only sends
     * swiped track data. With a context, the system's sticky HEADSET_PLUG broadcast (state 1) is
     * sent as the jack would.
     */
    public static void plugIn(Context context, String serialNumber, boolean twoWayReader) {
        synchronized (lock) {
            serial = serialNumber;
            twoWay = twoWayReader;
            card = null;
            if (!keys.containsKey(serialNumber)) {
                keys.put(serialNumber, new String[] { randomKey(), randomKey() });
            }
            aborted = true;
            lock.notifyAll();
        }
        sendPlug(context, 1);
    }

    /** Takes the reader out of the jack: a waiting read returns "". HEADSET_PLUG state 0 as above. */
    public static void unplug(Context context) {
        synchronized (lock) {
            serial = null;
            card = null;
            aborted = true;
            lock.notifyAll();
        }
        sendPlug(context, 0);
    }

    /** Sets the key pair of a reader (hex of 16 bytes each), e.g. the one the server hands out. */
    public static void setKeys(String serialNumber, String publicKeyHex, String privateKeyHex) {
        synchronized (lock) {
            keys.put(serialNumber, new String[] { publicKeyHex, privateKeyHex });
        }
    }

    /** {公钥, 私钥} of a reader, or null if it was never plugged in nor given keys. */
    public static String[] keysOf(String serialNumber) {
        synchronized (lock) {
            String[] k = keys.get(serialNumber);
            return k == null ? null : k.clone();
        }
    }

    /** True while a driver waits in getTrackData. */
    public static boolean isReading() {
        synchronized (lock) {
            return reading != null;
        }
    }

    /**
     * Swipes a card whose track 2 reads e.g. "6225880000001234=2912101". Waits up to timeoutMs for
     * a driver to read it; false (and the swipe is lost) when none did or no reader is plugged in.
     */
    public static boolean swipe(String track2, long timeoutMs) {
        synchronized (lock) {
            if (serial == null) {
                return false;
            }
            card = track2;
            lock.notifyAll();
            long deadline = System.currentTimeMillis() + timeoutMs;
            try {
                long left;
                while (card != null && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (card != null) {
                card = null;
                return false;
            }
            return true;
        }
    }

    // ------------------------------------------------------------ used by the drivers

    /**
     * Waits for a swipe (timeout in ms, negative = no limit). Gives {serial, track-2 text, "T"|"O"}
     * of the reader, or null when the time ran out or the read was aborted.
     */
    static String[] read(QDLinkBase link, long timeout) {
        synchronized (lock) {
            if (serial == null || inCall) {
                return null;
            }
            reading = link;
            aborted = false;
            long deadline = System.currentTimeMillis() + timeout;
            try {
                while (card == null && !aborted) {
                    if (timeout < 0) {
                        lock.wait();
                    } else {
                        long left = deadline - System.currentTimeMillis();
                        if (left <= 0) {
                            break;
                        }
                        lock.wait(left);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reading = null;
            if (card == null || aborted || serial == null) {
                return null;
            }
            String track2 = card;
            card = null;
            lock.notifyAll();
            return new String[] { serial, track2, twoWay ? "T" : "O" };
        }
    }

    /** Ends the read that link (null: any driver) waits in. */
    static void abort(QDLinkBase link) {
        synchronized (lock) {
            if (reading != null && (link == null || reading == link)) {
                aborted = true;
                lock.notifyAll();
            }
        }
    }

    /** During a call the jack's audio is taken: no status, and a waiting read ends. */
    static void setInCall(boolean call) {
        synchronized (lock) {
            inCall = call;
        }
        if (call) {
            abort(null);
        }
    }

    /** 1 when a reader answers the driver, -1 when none is plugged in, in a call, or a one-way reader is asked by a two-way driver. */
    static byte status(boolean twoWayDriver) {
        synchronized (lock) {
            if (serial == null || inCall || (twoWayDriver && !twoWay)) {
                return -1;
            }
            return 1;
        }
    }

    /** Serial of the plugged-in two-way reader (for a two-way driver), else null. */
    static String querySerial(boolean twoWayDriver) {
        synchronized (lock) {
            return serial != null && twoWay && twoWayDriver && !inCall ? serial : null;
        }
    }

    /** Encrypts a read track with the reader's 公钥 and remembers which reader gave it. */
    static String encryptTrack(String serialNumber, String track2) {
        String[] k = keysOf(serialNumber);
        String hex = encrypt(k[0], track2);
        synchronized (lock) {
            lastTrack = hex;
            lastTrackSerial = serialNumber;
        }
        return hex;
    }

    /** Serial of the reader that gave this track data, or null for other data. */
    static String serialOf(String track) {
        synchronized (lock) {
            return track != null && track.equals(lastTrack) ? lastTrackSerial : null;
        }
    }

    /**
     * The key pair to use for the reader that gave track (else the plugged-in one): non-empty keys
     * handed in by the app are loaded into that reader first. Null when there is no reader to ask.
     */
    static String[] useKeys(String track, String publicKey, String privateKey) {
        synchronized (lock) {
            String s = serialOf(track);
            if (s == null) {
                s = serial;
            }
            boolean handed = publicKey != null && !"".equals(publicKey)
                    && privateKey != null && !"".equals(privateKey);
            if (handed) {
                if (s != null) {
                    keys.put(s, new String[] { publicKey, privateKey });
                }
                return new String[] { publicKey, privateKey };
            }
            return s == null ? null : keys.get(s);
        }
    }

    /** Uppercase hex of AES/ECB/PKCS5Padding(key = hex-decoded keyHex, UTF-8 text); "" if it fails. */
    static String encrypt(String keyHex, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ConvertTools.strToHexByte(keyHex), "AES"));
            return ConvertTools.bytesToHexStr(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The reverse of encrypt; null if the data doesn't decrypt with this key. */
    static String decrypt(String keyHex, String dataHex) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ConvertTools.strToHexByte(keyHex), "AES"));
            return new String(c.doFinal(ConvertTools.strToHexByte(dataHex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String randomKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return ConvertTools.bytesToHexStr(b);
    }

    private static void sendPlug(Context context, int state) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("name", "adx");
        intent.putExtra("microphone", 1);
        context.sendStickyBroadcast(intent);
    }
}
