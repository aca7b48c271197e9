/*
 * Plays one qd_pay plug-in session for tests: the host, the customer and the card reader. The
 * constructor seeds the stub server, the simulated Reader, the app's database and its preferences,
 * so the reader serial is already known and its keys are on file. start builds the plug-in
 * activity from a host request and plugs the reader in; it must come before any method that uses
 * activity. swipe, type, click and signOnSignScreen then act on whatever page is on top,
 * hostResult waits for the activity to finish and parses its reply, and finish tears the driver
 * down.
 */
package com.prilalix.qdpayplugin;

import static com.prilalix.CardFlow.until;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilalix.TestServer;
import com.prilalix.adx.Reader;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.R;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.MiddlewareServer;

/** Plays the host app, the customer and the card reader around one qd_pay plug-in call. */
public final class PayRun {

    static final String READER = "T6B0000001";
    static final String CARD = "6225880000005678";
    /**
     * Obtained from TestServer.get rather than built here, which is why the constructor turns held
     * payments off before seeding the card.
     */
    final MiddlewareServer server = TestServer.get();
    QDPayPluginActivity activity;

    /** A known two-way reader whose keys the server has, and a card with 500.00 on it. */
    PayRun() {
        // Clearing the driver singleton makes the plug-in build a new driver for this run instead
        // of reusing one left by an earlier test.
        QDDrveSo.instance = null;
        server.holdPayments(false);
        server.addCard(CARD, "123456", "500.00");
        // The server and the simulated reader get the same key pair, so the server can read what
        // this reader sends.
        server.setKeys(READER, "00112233445566778899AABBCCDDEEFF", "FFEEDDCCBBAA99887766554433221100");
        Reader.setKeys(READER, "00112233445566778899AABBCCDDEEFF", "FFEEDDCCBBAA99887766554433221100");
        ContentValues row = new ContentValues();
        row.put("usereqno", READER);
        // The num_secret_key row and the usedElfin preference record READER as the reader already
        // in use, so the plug-in opens with it chosen.
        QDPayPluginApp.app.getDbAdapter().insertRow("num_secret_key", row);
        DebugLog.putString(RuntimeEnvironment.getApplication(), "usedElfin", READER);
    }

    /** The host asks to pay 12.50 (with these more reqParam members), with the reader in the jack. */
    PayRun start(String members) throws Exception {
        // members is spliced in after isInputMoney, so it must hold valid name:value pairs such as
        // flag:1 or flag:1,showWeiXin:'1'; repeating a name already present makes JSONObject
        // throw.
        JSONObject p = new JSONObject("{appSign:'S1',appOrderid:'A100',payMoney:12.5,addInfo:'note',payeeNo:'M01',"
                + "payeeName:'Shop',payeePhone:'',payeeEmail:'',payeeSign:'TOKEN',payerNo:'',payerName:'',"
                + "payerPhone:'',payerEmail:'',payerSign:'',isInputMoney:false," + members + "}");
        // reqParam is nested as a JSON string, not as an object.
        String req = new JSONObject().put("action", "qd_pay").put("reqParam", p.toString()).toString();
        activity = Robolectric.buildActivity(QDPayPluginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPayPluginActivity.class).putExtra("request", req))
                .setup().get();
        // The reader is plugged in after setup, as a two-way reader, so the activity's driver
        // finds it once running.
        Reader.plugIn(activity, READER, true);
        return this;
    }

    PayRun swipe() throws Exception {
        // The swipe is made, and asserted to succeed, only once the reader reports it is waiting
        // for a card.
        until("the reader to wait for a card", Reader::isReading);
        assertTrue(Reader.swipe(CARD + "=2912101", 5000));
        return this;
    }

    BasePage top() {
        // The activity's page holds a controller whose current page is the one on screen; tests
        // test its class to tell where the flow is.
        return activity.getCurrentPage().pageController.getCurrentPage();
    }

    /** Taps the visible view showing text on the top page. */
    void click(String text) {
        View v = find(top().getContentView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + top());
        }
        v.performClick();
    }

    /** Taps digits on the on-screen keyboard of the top page. */
    void type(String digits) {
        // Indexed by digit value: '7' - '0' = 7 picks btn_7; any non-digit gives an index outside
        // 0..9 and throws.
        int[] ids = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7,
                R.id.btn_8, R.id.btn_9};
        for (char c : digits.toCharArray()) {
            top().getContentView().findViewById(ids[c - '0']).performClick();
        }
    }

    JSONObject hostResult() throws Exception {
        // The reply exists once the activity is finishing, so that is what is awaited before the
        // result intent is read.
        until("the reply to the host", activity::isFinishing);
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("response"));
    }

    /** Draws one stroke on a sign screen's pad: points 10,10 50,40 60,40, then the pen is lifted. */
    public static void draw(Activity sign) {
        // Down, move and up in this order make one stroke; CardPaymentTest expects exactly these
        // points in the uploaded signature.
        View pad = sign.findViewById(R.id.pad);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    /** The customer signs on the QDSignActivity the plug-in opened (with room on /data for sign.qdimg). */
    void signOnSignScreen() {
        org.robolectric.shadows.ShadowStatFs.registerStats("/data", 10000, 10000, 10000);
        // getNextStartedActivity takes the intent off the queue, so each sign screen the plug-in
        // starts can be built only once.
        QDSignActivity sign = Robolectric.buildActivity(QDSignActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        draw(sign);
        sign.onSubmit(null);
        // Idling the main looper runs what onSubmit posted, so the signature reaches the plug-in
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops this run's card reader driver and takes the reader out, so that nothing of it reads on. */
    void finish() {
        // instance stays null when no driver was created in this run, for example when start was
        // never called.
        if (QDDrveSo.instance != null) {
            QDDrveSo.instance.onDestroy();
        }
        Reader.unplug(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        // An invisible view and everything under it are skipped, so hidden text is never found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth first in child order; the first matching TextView wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
