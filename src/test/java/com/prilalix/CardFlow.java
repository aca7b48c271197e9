/*
 * Shared steps for the Robolectric tests. until polls the main looper until a condition holds, and
 * showing and answer are built on it. open starts QDPayPluginActivity with a JSON "request" extra,
 * and response reads the JSON "response" extra the activity set as its result. reset clears the
 * static instances one session leaves behind, so the next test starts without them.
 */
package com.prilalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.prilalix.adx.Reader;
import com.prilalix.loc.QDlocation;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.view.CardReaderManager;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Small shared steps of the start and card-reader tests. */
public final class CardFlow {

    /** A reqParam with the fields every action reads. */
    public static final String ORDER = ("{'appSign':'S1','appOrderid':'A1','payMoney':'10.00','transferMoney':'10.00',"
            + "'isInputMoney':false,'addInfo':'','payeeNo':'M1','payeeName':'商户','payeePhone':'','payeeEmail':'',"
            + "'payeeSign':'T1','payerNo':'','payerName':'','payerPhone':'','payerEmail':'','payerSign':''}").replace('\'', '"');

    /**
     * A reqParam carrying only the app sign, payee number and payee sign.
     */
    public static final String BANK_CARD = "{\"appSign\":\"S1\",\"payeeNo\":\"M1\",\"payeeSign\":\"T1\"}";

    private CardFlow() {
    }

    /** Runs the main looper until the condition holds (worker threads get up to 15 s). */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 300 rounds with a 50 ms sleep give about 15 s. Each round first idles the main looper,
        // so work that worker threads posted to it runs before the check.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // The condition is checked once more after the last sleep, so a state reached during that
        // sleep still passes; otherwise the assertion fails and names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        until("the expected state", condition);
    }

    /** The last shown dialog that is still showing and matches, once there is one. */
    public static Dialog showing(String what, Predicate<Dialog> match) throws InterruptedException {
        // A one-element array lets the lambda hand the dialog out of the polling loop.
        Dialog[] found = new Dialog[1];
        until(what, () -> {
            // Cleared on every poll, so a dialog dismissed since the previous round is not
            // returned.
            found[0] = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Walks the dialogs in the order they were shown and keeps the last one that is
                // showing and matches, so the newest match wins.
                found[0] = dialog.isShowing() && match.test(dialog) ? dialog : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** QDPayPluginActivity opened as PaymentPlugin opens it: request {"action","reqParam"}. */
    public static QDPayPluginActivity open(String action, String reqParam) throws Exception {
        // reqParam is put in as a string, not as a nested object, so the activity has to parse it
        // a second time.
        Intent request = new Intent().putExtra("request",
                new JSONObject().put("action", action).put("reqParam", reqParam).toString());
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(QDPayPluginActivity.class, request).setup().get();
    }

    /** The "response" the activity answered, or null while it has not. */
    public static JSONObject response(Activity a) throws Exception {
        Intent result = shadowOf(a).getResultIntent();
        // A null result intent means setResult has not been called yet, and null is returned
        // instead of a parse error.
        return result == null ? null : new JSONObject(result.getStringExtra("response"));
    }

    /** Waits until the activity has answered and finished. */
    public static JSONObject answer(Activity a) throws Exception {
        // The wait is on isFinishing, not on the result, so the returned object is null if the
        // activity finished without setting one.
        until("the plug-in's answer", a::isFinishing);
        return response(a);
    }

    /** Forgets the process-wide singletons a session leaves behind, and takes the reader out. */
    public static void reset() {
        // The reader is unplugged before the singletons are cleared.
        Reader.unplug(null);
        QDDrveSo.instance = null;
        QDPayPluginActivity.instance = null;
        CardReaderManager.instance = null;
        QDlocation.instance = null;
        BasePage.progressDialog = null;
    }
}
