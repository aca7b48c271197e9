// Stand-in for the Bluetooth MPOS terminal and its SDK's com.prilalix.bluetooth.BluetoothManager
// (neither can be had). The terminals live in this class; a run sets them up and acts as their user
// through the static methods below, and the app drives them through the instance methods.
package com.prilalix.bluetooth;

import android.content.Context;
import android.os.Message;

import com.prilalix.adx.tools.ConvertTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A terminal has a serial number (SN), a MAC, an advertised name and two AES-128 keys (32 hex
 * chars each): 公钥 for the track and 私钥 for the PIN. A card's track-2 text is given out as
 * uppercase hex of AES/ECB/PKCS5Padding(公钥, UTF-8 text), a PIN the same with 私钥.
 *
 * Terminal to app (BluetoothCallback, on the link's thread): 0xAA07 link state (arg1 1 up, 2
 * failed, 0 down; obj {Name, Mac}), then 0xAA00 version {HV, SV, GV, SN, BT, DV}; 0xAA0B the
 * transaction type taken; 0xAA0E (arg1 0) the terminal status text and 0xAA01 the card data
 * ("FFFF"|"F0F0"|"F1F1", 2-byte length L, L bytes track; 1 byte A, A bytes TLV 9F02 06 amount in
 * BCD cents; 1 byte M, M bytes MAC); 0xAA0A the PIN block; 0xAA02 issuer data written (0xAA05 when
 * the card can't take it); 0xAA08 signature (arg1 1, arg2 1 and obj byte[] image, arg2 0 failed)
 * or receipt phone (arg1 0, arg2 1 valid and obj the number, arg2 0 invalid); 0xAA09 the user's
 * answer to a prompt (arg1 1 yes); 0xAA03 cancelled on the terminal; 0xAA06 scan start/end (arg1
 * 1/0); 0xAA0C link being set up; 0xAA0D arg1 4 Bluetooth turned off.
 *
 * App to terminal: startTransaction (type 1 balance, 2 consume with the amount keyed on the
 * terminal, 5 preset amount, 4 show a text and ask the user) and sendMessage 0xBB01 text (arg1 1
 * and arg2 not 30 after a card: ask for the signature), 0xBB02 issuer data, 0xBB03 pre-check (arg1 1
 * go on to the PIN), 0xBB04 signature taken (arg1 1: ask for the phone), 0xBB05 phone taken (arg1
 * 1), 0xBB06 switch type (arg1, obj {TransAmount}).
 *
 * What the user does is queued on the terminal (presentCard, enterAmount, enterPin, answer, sign,
 * enterPhone) and used when the terminal asks for it, in order.
 */
public class BluetoothManager {

    public static final int CARD_STRIPE = 0;
    public static final int CARD_IC = 1;
    /** A chip card read by its stripe. */
    public static final int CARD_FALLBACK = 2;

    private static final int IDLE = 0, CONSENT = 1, AMOUNT = 2, CARD = 3, CHECK = 4, PIN = 5,
            RESULT = 6, SIGN = 7, SIGN_ACK = 8, PHONE = 9, PHONE_ACK = 10;
    private static final String[] STEP_NAMES = { "idle", "consent", "amount", "card", "check",
            "pin", "result", "sign", "sign_ack", "phone", "phone_ack" };

    private static final Object lock = new Object();
    private static final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
    private static boolean bluetoothOn = true;
    private static long scanMillis = -1;
    private static final long LINK_MILLIS = 300;

    private static final class Terminal {
        final String sn, mac, name, publicKey, privateKey;
        boolean inRange = true;
        String[] version = { "", "", "", "", "" }; // HV, SV, GV, DV, BT
        String status = "";
        final LinkedList<Object[]> cards = new LinkedList<Object[]>();
        final LinkedList<String> amounts = new LinkedList<String>();
        final LinkedList<String> pins = new LinkedList<String>();
        final LinkedList<Boolean> answers = new LinkedList<Boolean>();
        final LinkedList<byte[]> signatures = new LinkedList<byte[]>();
        final LinkedList<String> phones = new LinkedList<String>();
        final List<String> screen = new ArrayList<String>();
        final Map<String, String> installed = new HashMap<String, String>();
        BluetoothManager link;
        int step = IDLE;
        String amount12;
        int cardKind;

        Terminal(String sn, String mac, String name, String publicKey, String privateKey) {
            this.sn = sn;
            this.mac = mac;
            this.name = name;
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }
    }

    // ------------------------------------------------------------ run API

    /** Adds (or replaces) a terminal, in range and idle. Keys: hex of 16 bytes each. */
    public static void addTerminal(String sn, String mac, String name, String publicKeyHex,
            String privateKeyHex) {
        synchronized (lock) {
            terminals.put(sn, new Terminal(sn, mac, name, publicKeyHex, privateKeyHex));
        }
    }

    /** Hardware, S1 software, G2 software, driver and Bluetooth versions the terminal reports. */
    public static void setVersion(String sn, String hv, String sv, String gv, String dv, String bt) {
        synchronized (lock) {
            terminal(sn).version = new String[] { hv, sv, gv, dv, bt };
        }
    }

    /** The status text the terminal sends (0xAA0E) before each card's data. */
    public static void setStatus(String sn, String status) {
        synchronized (lock) {
            terminal(sn).status = status;
        }
    }

    /** Out of range (or switched off) a terminal is neither found nor linked; a link drops. */
    public static void setInRange(String sn, boolean inRange) {
        Terminal t;
        synchronized (lock) {
            t = terminal(sn);
            t.inRange = inRange;
        }
        if (!inRange) {
            dropLink(t, false);
        }
    }

    /** The phone's Bluetooth: off, scans fail, links fail, and linked terminals get 0xAA0D 4. */
    public static void setBluetoothOn(boolean on) {
        List<Terminal> linked = new ArrayList<Terminal>();
        synchronized (lock) {
            bluetoothOn = on;
            for (Terminal t : terminals.values()) {
                if (t.link != null) {
                    linked.add(t);
                }
            }
        }
        if (!on) {
            for (Terminal t : linked) {
                dropLink(t, true);
            }
        }
    }

    /** How long a scan runs, in ms; negative (the default) = the seconds the app asks for. */
    public static void setScanMillis(long ms) {
        synchronized (lock) {
            scanMillis = ms;
        }
    }

    /** Puts a card in (kind CARD_IC) or swipes it; track2 e.g. "6225880000001234=2912101". */
    public static void presentCard(String sn, String track2, int kind) {
        synchronized (lock) {
            terminal(sn).cards.add(new Object[] { track2, kind });
        }
        poke(sn);
    }

    /** The amount in yuan, e.g. "12.50", keyed in for a consume (type 2). */
    public static void enterAmount(String sn, String yuan) {
        synchronized (lock) {
            terminal(sn).amounts.add(yuan);
        }
        poke(sn);
    }

    public static void enterPin(String sn, String pin) {
        synchronized (lock) {
            terminal(sn).pins.add(pin);
        }
        poke(sn);
    }

    /** The user's answer to a prompt (confirm = true). */
    public static void answer(String sn, boolean yes) {
        synchronized (lock) {
            terminal(sn).answers.add(yes);
        }
        poke(sn);
    }

    /** The cardholder signs; null = the signature could not be taken. */
    public static void sign(String sn, byte[] image) {
        synchronized (lock) {
            terminal(sn).signatures.add(image);
        }
        poke(sn);
    }

    /** The receipt phone number keyed in; one that isn't 11 digits starting with 1 is refused. */
    public static void enterPhone(String sn, String phone) {
        synchronized (lock) {
            terminal(sn).phones.add(phone);
        }
        poke(sn);
    }

    /** The cancel key: a running transaction or prompt ends with 0xAA03. */
    public static void pressCancel(final String sn) {
        final BluetoothManager m;
        synchronized (lock) {
            m = terminal(sn).link;
        }
        if (m != null) {
            m.post(() -> {
                synchronized (lock) {
                    Terminal t = terminal(sn);
                    if (t.link != m || t.step == IDLE) {
                        return;
                    }
                    t.step = IDLE;
                }
                m.deliver(listOf(msg(0xAA03, 0, 0, null)));
            });
        }
    }

    /** Texts the terminal has shown, oldest first. */
    public static List<String> screen(String sn) {
        synchronized (lock) {
            return new ArrayList<String>(terminal(sn).screen);
        }
    }

    /** What the terminal waits for: idle, consent, amount, card, check, pin, result, sign, ... */
    public static String waitingFor(String sn) {
        synchronized (lock) {
            Terminal t = terminal(sn);
            return t.link == null ? "unlinked" : STEP_NAMES[t.step];
        }
    }

    /** The AID or PIK value, or the MD5 of the G2 file, last loaded by updateMpos; else null. */
    public static String installed(String sn, String what) {
        synchronized (lock) {
            return terminal(sn).installed.get(what);
        }
    }

    // ------------------------------------------------------------ app API

    private Context context;
    private BluetoothCallback callback;
    private volatile boolean scanning;
    private Terminal linked;
    private final ExecutorService linkThread = Executors.newSingleThreadExecutor(r -> {
        Thread th = new Thread(r, "mpos-link");
        th.setDaemon(true);
        return th;
    });

    public BluetoothManager() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(BluetoothCallback callback) {
        this.callback = callback;
    }

    /**
     * Scans (blocking) and adds {Name, Mac} of each terminal in range to out. False when
     * Bluetooth is off. setScanning(false) ends it early.
     */
    public boolean scanDevices(int seconds, List<Map<String, Object>> out) {
        long ms;
        synchronized (lock) {
            if (!bluetoothOn) {
                return false;
            }
            ms = scanMillis >= 0 ? scanMillis : seconds * 1000L;
            scanning = true;
        }
        post(() -> deliver(listOf(msg(0xAA06, 1, 0, null))));
        synchronized (lock) {
            long deadline = System.currentTimeMillis() + ms;
            long left;
            try {
                while (scanning && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            scanning = false;
            if (bluetoothOn) {
                for (Terminal t : terminals.values()) {
                    if (t.inRange) {
                        Map<String, Object> dev = new HashMap<String, Object>();
                        dev.put("Name", t.name);
                        dev.put("Mac", t.mac);
                        out.add(dev);
                    }
                }
            }
        }
        post(() -> deliver(listOf(msg(0xAA06, 0, 0, null))));
        return true;
    }

    public void setScanning(boolean on) {
        synchronized (lock) {
            scanning = on;
            lock.notifyAll();
        }
    }

    /**
     * Links to the terminal with this MAC: 0xAA0C, then 0xAA07 (1 up or 2 failed) and 0xAA00. Like a
     * real terminal it answers only after the link time, which the caller's thread waits out.
     */
    public void connect(final String mac) {
        try {
            Thread.sleep(LINK_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        post(() -> {
            List<Message> out = new ArrayList<Message>();
            synchronized (lock) {
                out.add(msg(0xAA0C, 0, 0, null));
                Terminal t = null;
                for (Terminal x : terminals.values()) {
                    if (x.mac.equalsIgnoreCase(mac)) {
                        t = x;
                    }
                }
                if (!bluetoothOn || t == null || !t.inRange || (t.link != null && t.link != this)) {
                    out.add(msg(0xAA07, 2, 0, nameMac(t == null ? null : t.name, mac)));
                } else {
                    if (linked != null && linked != t) {
                        linked.link = null;
                        linked.step = IDLE;
                        out.add(msg(0xAA07, 0, 0, nameMac(linked.name, linked.mac)));
                    }
                    linked = t;
                    t.link = this;
                    t.step = IDLE;
                    out.add(msg(0xAA07, 1, 0, nameMac(t.name, t.mac)));
                    Map<String, Object> ver = new HashMap<String, Object>();
                    ver.put("HV", t.version[0]);
                    ver.put("SV", t.version[1]);
                    ver.put("GV", t.version[2]);
                    ver.put("DV", t.version[3]);
                    ver.put("BT", t.version[4]);
                    ver.put("SN", t.sn);
                    out.add(msg(0xAA00, 0, 0, ver));
                }
            }
            deliver(out);
        });
    }

    /** Drops the link (0xAA07 0 when there was one); the manager can link again. */
    public void disconnect() {
        post(() -> unlink());
    }

    public void stop(boolean flag) {
        disconnect();
    }

    /** Drops the link and ends the link thread after what is pending. */
    public void release() {
        disconnect();
        linkThread.shutdown();
    }

    /**
     * Type 1 balance, 2 consume (amount keyed on the terminal), 5 preset amount (amount12: cents,
     * 12 digits), 4 shows title and asks the user (0xAA09). runTimes and amountBack aren't used.
     */
    public void startTransaction(int runTimes, final int trackType, final String amount12,
            String amountBack, final String title) {
        post(() -> {
            List<Message> out = new ArrayList<Message>();
            synchronized (lock) {
                if (linked == null) {
                    return;
                }
                start(linked, trackType, amount12, title, out);
                advance(linked, out);
            }
            deliver(out);
        });
    }

    /** An app message 0xBB01..0xBB06 to the linked terminal. */
    public void sendMessage(Message message) {
        final int what = message.what, arg1 = message.arg1, arg2 = message.arg2;
        final Object obj = message.obj;
        post(() -> {
            List<Message> out = new ArrayList<Message>();
            synchronized (lock) {
                Terminal t = linked;
                if (t == null) {
                    return;
                }
                String title = obj instanceof Map ? (String) ((Map<?, ?>) obj).get("Title") : null;
                if (title != null) {
                    t.screen.add(title);
                }
                switch (what) {
                case 0xBB01:
                    t.step = arg1 == 1 && arg2 != 30 && t.step == RESULT ? SIGN : IDLE;
                    break;
                case 0xBB02:
                    String data = obj == null ? "" : obj.toString();
                    if (t.cardKind == CARD_IC && data.length() > 0 && data.length() % 2 == 0
                            && data.matches("[0-9A-Fa-f]+")) {
                        out.add(msg(0xAA02, 0, 0, data.toUpperCase()));
                    } else {
                        out.add(msg(0xAA05, 0, 0, ""));
                    }
                    break;
                case 0xBB03:
                    t.step = arg1 == 1 && t.step == CHECK ? PIN : IDLE;
                    break;
                case 0xBB04:
                    t.step = arg1 == 1 ? PHONE : SIGN;
                    break;
                case 0xBB05:
                    t.step = arg1 == 1 ? IDLE : PHONE;
                    break;
                case 0xBB06:
                    String amount = obj instanceof Map ? (String) ((Map<?, ?>) obj).get("TransAmount") : null;
                    start(t, arg1, amount, null, out);
                    break;
                default:
                    break;
                }
                advance(t, out);
            }
            deliver(out);
        });
    }

    /**
     * Loads into the terminal with this SN: type 1 the AID, 2 the PIK (value), 3 the G2 file at
     * the path. 0 done, -6 already loaded, -1 terminal not reachable, -2 file unreadable, -3 bad
     * type.
     */
    public int updateMpos(byte type, String value, String sn) {
        String what = type == 1 ? "AID" : type == 2 ? "PIK" : type == 3 ? "G2" : null;
        if (what == null) {
            return -3;
        }
        String loaded = value;
        if (type == 3) {
            try (InputStream in = new FileInputStream(new File(value))) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    md.update(buf, 0, n);
                }
                loaded = ConvertTools.bytesToHexStr(md.digest()).toLowerCase();
            } catch (Exception e) {
                return -2;
            }
        }
        synchronized (lock) {
            Terminal t = terminals.get(sn);
            if (!bluetoothOn || t == null || !t.inRange || (t.link != null && t.link != this)) {
                return -1;
            }
            if (loaded.equals(t.installed.get(what))) {
                return -6;
            }
            t.installed.put(what, loaded);
            return 0;
        }
    }

    // ------------------------------------------------------------ terminal

    /** Starts a transaction of this type (under lock). */
    private static void start(Terminal t, int type, String amount12, String title, List<Message> out) {
        if (title != null) {
            t.screen.add(title);
        }
        if (type == 4) {
            t.step = CONSENT;
            return;
        }
        out.add(msg(0xAA0B, type, 0, null));
        if (type == 1) {
            t.amount12 = "000000000000";
            t.step = CARD;
        } else if (type == 2) {
            t.step = AMOUNT;
        } else if (type == 5) {
            t.amount12 = amount12;
            t.step = CARD;
        } else {
            t.step = IDLE;
        }
    }

    /** Uses the user's queued input for what the terminal waits for (under lock). */
    private static void advance(Terminal t, List<Message> out) {
        while (true) {
            if (t.step == CONSENT && !t.answers.isEmpty()) {
                t.step = IDLE;
                out.add(msg(0xAA09, t.answers.poll() ? 1 : 0, 0, null));
            } else if (t.step == AMOUNT && !t.amounts.isEmpty()) {
                long cents = new BigDecimal(t.amounts.poll().trim()).movePointRight(2).longValue();
                t.amount12 = String.format("%012d", cents);
                t.step = CARD;
            } else if (t.step == CARD && !t.cards.isEmpty()) {
                Object[] card = t.cards.poll();
                t.cardKind = (Integer) card[1];
                t.step = CHECK;
                out.add(msg(0xAA0E, 0, 0, t.status));
                out.add(msg(0xAA01, 0, 0, cardData(t, (String) card[0], t.cardKind)));
            } else if (t.step == PIN && !t.pins.isEmpty()) {
                t.step = RESULT;
                out.add(msg(0xAA0A, 0, 0, encrypt(t.privateKey, t.pins.poll())));
            } else if (t.step == SIGN && !t.signatures.isEmpty()) {
                byte[] image = t.signatures.poll();
                t.step = SIGN_ACK;
                out.add(msg(0xAA08, 1, image != null ? 1 : 0, image != null ? image : new byte[0]));
            } else if (t.step == PHONE && !t.phones.isEmpty()) {
                String phone = t.phones.poll();
                t.step = PHONE_ACK;
                out.add(msg(0xAA08, 0, phone.matches("1\\d{10}") ? 1 : 0, phone));
            } else {
                return;
            }
        }
    }

    /** prefix, length, encrypted track; TLV 9F02 amount; MAC (see the class comment). */
    private static String cardData(Terminal t, String track2, int kind) {
        byte[] track = ConvertTools.strToHexByte(encrypt(t.publicKey, track2));
        byte[] amount = ConvertTools.strToHexByte(t.amount12);
        byte[] tlv = new byte[3 + amount.length];
        tlv[0] = (byte) 0x9F;
        tlv[1] = 0x02;
        tlv[2] = (byte) amount.length;
        System.arraycopy(amount, 0, tlv, 3, amount.length);
        byte[] mac = mac(t.privateKey, track, tlv);
        String prefix = kind == CARD_IC ? "FFFF" : kind == CARD_FALLBACK ? "F1F1" : "F0F0";
        return prefix + String.format("%04X", track.length) + ConvertTools.bytesToHexStr(track)
                + String.format("%02X", tlv.length) + ConvertTools.bytesToHexStr(tlv)
                + String.format("%02X", mac.length) + ConvertTools.bytesToHexStr(mac);
    }

    /** First 8 bytes of AES/ECB(私钥, MD5(track ‖ amount TLV)). */
    private static byte[] mac(String keyHex, byte[] track, byte[] tlv) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(track);
            md.update(tlv);
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ConvertTools.strToHexByte(keyHex), "AES"));
            byte[] mac = new byte[8];
            System.arraycopy(c.doFinal(md.digest()), 0, mac, 0, 8);
            return mac;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uppercase hex of AES/ECB/PKCS5Padding(key = hex-decoded keyHex, UTF-8 text). */
    private static String encrypt(String keyHex, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ConvertTools.strToHexByte(keyHex), "AES"));
            return ConvertTools.bytesToHexStr(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ link

    private static Terminal terminal(String sn) {
        Terminal t = terminals.get(sn);
        if (t == null) {
            throw new IllegalArgumentException("unknown terminal " + sn);
        }
        return t;
    }

    /** Runs the terminal on its link's thread once new input is queued. */
    private static void poke(String sn) {
        final BluetoothManager m;
        final Terminal t;
        synchronized (lock) {
            t = terminal(sn);
            m = t.link;
        }
        if (m != null) {
            m.post(() -> {
                List<Message> out = new ArrayList<Message>();
                synchronized (lock) {
                    if (t.link != m) {
                        return;
                    }
                    advance(t, out);
                }
                m.deliver(out);
            });
        }
    }

    /** The link drops from the terminal's side (out of range, Bluetooth off). */
    private static void dropLink(final Terminal t, final boolean bluetoothOff) {
        final BluetoothManager m;
        synchronized (lock) {
            m = t.link;
        }
        if (m != null) {
            m.post(() -> {
                if (bluetoothOff) {
                    m.deliver(listOf(msg(0xAA0D, 4, 0, null)));
                }
                m.unlink();
            });
        }
    }

    /** On the link thread: ends the link with 0xAA07 0. */
    private void unlink() {
        Message m = null;
        synchronized (lock) {
            if (linked != null) {
                linked.link = null;
                linked.step = IDLE;
                m = msg(0xAA07, 0, 0, nameMac(linked.name, linked.mac));
                linked = null;
            }
        }
        if (m != null) {
            deliver(listOf(m));
        }
    }

    private void post(Runnable r) {
        try {
            linkThread.execute(r);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // released: the link is gone
        }
    }

    private void deliver(List<Message> out) {
        BluetoothCallback cb = callback;
        for (Message m : out) {
            if (cb != null) {
                cb.dispatchMessage(m);
            }
        }
    }

    private static Message msg(int what, int arg1, int arg2, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = obj;
        return m;
    }

    private static List<Message> listOf(Message m) {
        List<Message> l = new ArrayList<Message>();
        l.add(m);
        return l;
    }

    private static Map<String, Object> nameMac(String name, String mac) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Name", name);
        m.put("Mac", mac);
        return m;
    }
}
