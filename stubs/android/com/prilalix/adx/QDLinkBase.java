// Stand-in for the audio-jack card-reader SDK's com.prilalix.adx.QDLinkBase (the vendor SDK can't
// be had): the driver base class. The reader it talks to is the stand-in com.prilalix.adx.Reader.
package com.prilalix.adx;

/**
 * A driver talks to the reader in the jack. Two-way drivers (t26) can ask the reader its status
 * and serial; one-way drivers (o13, o14) only take swiped track data.
 */
public abstract class QDLinkBase {

    private final boolean twoWay;
    private volatile boolean running;
    private volatile OnRecvDataListener listener;

    protected QDLinkBase(boolean twoWay) {
        this.twoWay = twoWay;
    }

    public void start() {
        running = true;
    }

    /** Stops the driver; a read waiting in getTrackData returns "". */
    public void stop() {
        running = false;
        Reader.abort(this);
    }

    /** Frees the audio line; a read waiting in getTrackData returns "". start() is not undone. */
    public void release() {
        Reader.abort(this);
    }

    public boolean isRuning() {
        return running;
    }

    // Command framing, frame rate and signal threshold of the audio line: the stand-in's reader
    // needs no tuning.
    public void setApduType(int apduType) {
    }

    public void setRateType(int rateType) {
    }

    public void setBstd(double bstd) {
    }

    /** The jack's plug state; 0 or below (out) ends a waiting read. */
    public void setHandsetPlug(int state) {
        if (state <= 0) {
            Reader.abort(null);
        }
    }

    /** A TelephonyManager call state: anything but CALL_STATE_IDLE (0) takes the audio line. */
    public void callHandler(int callState) {
        Reader.setInCall(callState != 0);
    }

    public void setOnRecvDataListener(OnRecvDataListener listener) {
        this.listener = listener;
    }

    /** 1 = the reader answers, -1 = no reader, a call, or a one-way reader on a two-way driver. */
    public byte getStatus() {
        return Reader.status(twoWay);
    }

    /**
     * Waits for a card (timeout in ms, -1 = until stopped) and gives its track data: uppercase hex
     * of AES(reader's 公钥, track-2 text). Never null: "" when nothing was read, or when a two-way
     * reader was swiped on a one-way driver (then state -5 is reported).
     */
    public String getTrackData(long timeout) {
        String[] read = Reader.read(this, timeout);
        if (read == null) {
            return "";
        }
        notifyListener(0, 1);
        if (!twoWay && "T".equals(read[2])) {
            notifyListener(read[1].length(), -5);
            return "";
        }
        String track = Reader.encryptTrack(read[0], read[1]);
        notifyListener(track.length(), 3);
        return track;
    }

    /**
     * The reader serial: for null, asked of a two-way reader (two-way driver only); for track data,
     * the serial of the reader that gave it. Null when unknown.
     */
    public String getSID(String track) {
        return track == null ? Reader.querySerial(twoWay) : Reader.serialOf(track);
    }

    /**
     * The plain card number (the track-2 text before '=') decrypted from track data with publicKey,
     * or with the reader's own 公钥 when the keys are empty; non-empty keys are loaded into the
     * reader. "" when it doesn't decrypt.
     */
    public String getCardNumber(String track, String publicKey, String privateKey) {
        String[] k = Reader.useKeys(track, publicKey, privateKey);
        String text = k == null || track == null ? null : Reader.decrypt(k[0], track);
        if (text == null) {
            return "";
        }
        int eq = text.indexOf('=');
        return (eq >= 0 ? text.substring(0, eq) : text).trim();
    }

    /**
     * The PIN block: uppercase hex of AES(私钥, PIN digits), with privateKey or, when the keys are
     * empty, the reader's own 私钥; non-empty keys are loaded into the reader. "" without a key.
     */
    public String getEncData(String pin, String track, String publicKey, String privateKey) {
        String[] k = Reader.useKeys(track, publicKey, privateKey);
        return k == null || pin == null ? "" : Reader.encrypt(k[1], pin);
    }

    private void notifyListener(int dataLen, int state) {
        OnRecvDataListener l = listener;
        if (l != null) {
            l.OnRecvDataNotify(dataLen, state, null);
        }
    }
}
