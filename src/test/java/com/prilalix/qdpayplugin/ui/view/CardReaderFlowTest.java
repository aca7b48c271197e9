/*
 * Tests the reader-related plug-in actions and the auto-start when a reader is plugged in while
 * the app is in the background. Static helpers plug a simulated reader with its keys, type a
 * serial on the keypad, swipe a card, and take the plug-in's answer through CardFlow.open and
 * answer. Two tests drive CardReaderManager and QDDrveSo directly, with a fake driver built by
 * link and a recording callback built by steps. serviceRunning fakes a backgrounded app with the
 * headset service running. Drivers are seeded into the stub server once through the static seeded
 * flag, and CardFlow.reset after each test clears what a test left.
 */
package com.prilalix.qdpayplugin.ui.view;

import static com.prilalix.CardFlow.BANK_CARD;
import static com.prilalix.CardFlow.answer;
import static com.prilalix.CardFlow.open;
import static com.prilalix.CardFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.prilalix.CardFlow;
import com.prilalix.TestServer;
import com.prilalix.adx.QDLinkBase;
import com.prilalix.adx.Reader;
import com.prilalix.loc.QDlocation;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.ui.callback.MessageCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.DialogActivity;
import com.prilalix.xqd.HeadsetPlugService;
import com.prilalix.xqd.MainActivity;
import com.prilalix.xqd.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import stub.MiddlewareServer;

/**
 * The card-reader flows: device number (609), bank card number (606), reader serial, key download,
 * the location check, and the auto-start when a reader is plugged in while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderFlowTest {

    /**
     * One key pair, passed to the reader and, where a test needs it, to the server; the order of
     * the two decides which is used as which.
     */
    static final String K1 = "00112233445566778899AABBCCDDEEFF", K2 = "FFEEDDCCBBAA99887766554433221100";
    static final String CARD = "6225880000001234";
    /**
     * Static, so the seeding runs once rather than before every test; later tests rely on the
     * driver rows already being there.
     */
    private static boolean seeded;
    MiddlewareServer server = TestServer.get();

    @Before
    public void seedDrivers() { // serials typed on the digit keypad: 81.. one-way o13, 86.. two-way t26
        if (!seeded) {
            server.addDriver("81", "o13", "android", "o", "13", "o13", "1");
            server.addDriver("86", "t26", "android", "t", "26", "t26", "1");
            server.addDriver("8915", "o15", "android", "o", "15", "o15", "1"); // no driver has version 15
            seeded = true;
        }
    }

    @After
    public void tearDown() {
        CardFlow.reset();
    }

    static void typeSerial(Activity a, String digits) { // on the keypad, then OK
        for (char c : digits.toCharArray()) {
            // Each button id is looked up by the name btn_ plus the character, so every character
            // of the serial needs such a button on the keypad.
            a.findViewById(a.getResources().getIdentifier("btn_" + c, "id", a.getPackageName())).performClick();
        }
        a.findViewById(R.id.button_ok).performClick();
    }

    static void plug(String serial, boolean twoWay, String pub, String priv) {
        // Keys are set before plugging in, so the reader holds them when the plug-in first reads
        // it.
        Reader.setKeys(serial, pub, priv);
        Reader.plugIn(RuntimeEnvironment.getApplication(), serial, twoWay);
    }

    static void swipe(String track2) throws InterruptedException {
        until("the reader waiting for a card", Reader::isReading);
        Reader.swipe(track2, 5000);
    }

    /** 606 on a fresh install: the serial is typed, then a card swiped; the plug-in's answer. */
    static JSONObject bankCard(String serial, boolean twoWay, String pub, String priv, String track2) throws Exception {
        plug(serial, twoWay, pub, priv);
        // With no serial remembered the keypad shows first, which is why typeSerial comes before
        // the swipe.
        QDPayPluginActivity a = open("qd_getCardNoAndEQDeviceNo", BANK_CARD);
        typeSerial(a, serial);
        swipe(track2);
        return answer(a);
    }

    static Spinner driverTypes(Activity a) throws InterruptedException {
        Spinner types = (Spinner) a.findViewById(R.id.payplugin_select_device_number_spinner1);
        // The spinner fills once the driver list arrives, so its count is polled.
        until("the driver list", () -> types.getAdapter().getCount() > 0);
        return types;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String alertMessage() {
        // Gives the newest AlertDialog, which may be one shown by an earlier step; callers that
        // expect a later dialog poll until the message matches.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void deviceNumberIsReadFromTheChosenDriverType() throws Exception {
        QDPayPluginActivity a = open("qd_devicenumber", "{\"appSign\":\"S1\"}");
        Spinner types = driverTypes(a);
        // items holds the driver type names; T6 is chosen for the T6 serial plugged next.
        types.setSelection(((DeviceSelectView) a.getCurrentPage()).items.indexOf("T6"));
        plug("T60000000001", true, K1, K2);
        a.findViewById(R.id.payplugin_select_device_number_button1).performClick();
        View confirm = a.findViewById(R.id.payplugin_get_device_number_button1);
        // The confirm button shows only after the serial is read from the plugged reader.
        until("the serial read", () -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        JSONObject r = answer(a);
        assertEquals("1", r.getString("rescode"));
        assertEquals("T60000000001", r.getString("devicenumber"));
        assertEquals("qd_devicenumber", r.getString("action"));
    }

    @Test
    public void bankCardNumberHoldingDIsDecryptedByTheServer() throws Exception {
        server.setKeys("8600000002", K1, K2);
        // The track data has D after the card number rather than =; the server reads it with the
        // keys set for this serial and the plug-in returns the bare number.
        JSONObject r = bankCard("8600000002", true, K1, K2, CARD + "D29121010000");
        assertEquals("1", r.getString("rescode"));
        assertEquals(CARD, r.getString("bankCardNumber"));
        assertEquals("8600000002", r.getString("eqDeviceNumber"));
    }

    @Test
    public void cardNumberTheServerCannotDecryptIsAFailure() throws Exception {
        // Even when the number cannot be read, the answer keeps the serial and gives an empty card
        // number with rescode -1.
        JSONObject r = bankCard("8600000007", true, K2, K1, CARD + "D29121010000"); // keys the server lacks
        assertEquals("-1", r.getString("rescode"));
        assertEquals("", r.getString("bankCardNumber"));
        assertEquals("8600000007", r.getString("eqDeviceNumber"));
    }

    @Test
    public void readerSerialIsTypedPickedRememberedAndRemoved() throws Exception {
        QDPayPluginActivity a = open("qd_getCardNoAndEQDeviceNo", BANK_CARD);
        typeSerial(a, "8100000003"); // a type not yet known, so the driver list is fetched
        until("the swipe page", () -> a.findViewById(R.id.textview3) != null && text(a, R.id.textview3).equals("8100000003"));
        ((TextView) a.findViewById(R.id.input1)).setText("8600000003");
        a.findViewById(R.id.btn2).performClick();
        assertEquals("8600000003", text(a, R.id.textview3));
        plug("8600000003", true, K1, K2);
        swipe("6225880000005678=2912101");
        JSONObject r = answer(a);
        assertEquals("6225880000005678", r.getString("bankCardNumber"));
        assertEquals("8600000003", r.getString("eqDeviceNumber"));
        // The serial of a successful read is remembered in usedElfin, so the next open goes
        // straight to the swipe page showing it.
        assertEquals("8600000003", DebugLog.getString(a, "usedElfin", ""));

        QDPayPluginActivity next = open("qd_getCardNoAndEQDeviceNo", BANK_CARD);
        assertEquals("8600000003", text(next, R.id.textview3));
        next.findViewById(R.id.payplugin_select_elf_textview3).performClick();
        // Removing asks first; confirming clears usedElfin and returns to the serial keypad.
        until("the remove question", () -> next.getCurrentPage().alertDialog != null);
        next.getCurrentPage().alertDialog.findViewById(R.id.btn_confirm).performClick();
        until("the serial keypad", () -> next.findViewById(R.id.textView_elfno) != null);
        assertEquals("", DebugLog.getString(next, "usedElfin", ""));
    }

    @Test
    public void serialOfTheWrongLengthOrWithoutADriverIsRefused() throws Exception {
        QDPayPluginActivity a = open("qd_getCardNoAndEQDeviceNo", BANK_CARD);
        // Six digits is the wrong length, refused at once with text1 before any driver lookup.
        typeSerial(a, "990000");
        assertEquals(a.getString(R.string.qdinputelfnumview_text1), alertMessage());
        typeSerial(a, "0001"); // 9900000001: still unknown after the driver list is fetched
        // This refusal follows a driver list fetch, so it is polled for, unlike the length check.
        until("the refusal", () -> a.getString(R.string.qdinputelfnumview_text2).equals(alertMessage()));
        assertNull(a.findViewById(R.id.textview3));
    }

    @Test
    public void swipePageDownloadsTheReadersKeysAndReadsTheCardWithThem() throws Exception {
        server.setKeys("8100000004", K1, K2); // a reader whose keys the issuer holds
        JSONObject r = bankCard("8100000004", false, K1, K2, CARD + "=2912101");
        assertEquals(CARD, r.getString("bankCardNumber"));
        assertEquals("8100000004", r.getString("eqDeviceNumber"));
        // The downloaded keys are stored per serial; joining the two columns checks both and their
        // order.
        Cursor keys = QDPayPluginApp.app.getDbAdapter().query("num_secret_key", "publickey||privatekey",
                "usereqno='8100000004'");
        assertTrue(keys.moveToFirst());
        assertEquals(K1 + K2, keys.getString(0));
        keys.close();
    }

    @Test
    public void driverListIsStoredOnceAndATypeWithoutASupportedVersionMatchesNoDriver() throws Exception {
        QDPayPluginActivity a = open("qd_devicenumber", "{\"appSign\":\"S1\"}");
        Spinner types = driverTypes(a);
        DeviceSelectView select = (DeviceSelectView) a.getCurrentPage();
        types.setSelection(select.items.indexOf("T6"));
        shadowOf(Looper.getMainLooper()).idle();
        // T6 resolves to driver type 1; 89 was seeded with version 15, which no driver has, so it
        // resolves to -1.
        assertEquals(1, select.adxType);
        types.setSelection(select.items.indexOf("89"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, select.adxType);
        // Back on the select page answers the host with rescode 0.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("0", answer(a).getString("rescode"));

        // A second open must not store the driver types again: the row count stays the same.
        int rows = QDPayPluginApp.app.getDbAdapter().countRows("driver_type", "1=1");
        driverTypes(open("qd_devicenumber", "{\"appSign\":\"S1\"}"));
        assertEquals(rows, QDPayPluginApp.app.getDbAdapter().countRows("driver_type", "1=1"));
    }

    @Test
    public void locationHelpShowsOncePerLaunchWhenTheSdkHasNoFix() throws Exception {
        open("qd_getCardNoAndEQDeviceNo", BANK_CARD); // a session whose location SDK reports no fix
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the location request, which here ends with TypeCriteriaException, the SDK's
        // no-fix type.
        assertEquals(BDLocation.TypeCriteriaException, QDlocation.getInstance().getBDLocation().getLocType());
        Robolectric.buildActivity(MainActivity.class).setup(); // the launch sets location_is_promt

        open("qd_getCardNoAndEQDeviceNo", BANK_CARD);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // The help dialog shows on the first open after the launch; a third open shows no new one,
        // so the latest dialog is still the same object.
        assertEquals("位置获取失败", shadowOf(help).getTitle().toString());
        open("qd_getCardNoAndEQDeviceNo", BANK_CARD);
        assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A one-way driver whose reads give these in turn; a RuntimeException is thrown. */
    static QDLinkBase link(Object... reads) {
        // Reads are used up in order; a RuntimeException element is thrown instead of returned,
        // and reading past the last element makes next() throw NoSuchElementException.
        Iterator<Object> next = Arrays.asList(reads).iterator();
        return new QDLinkBase(false) {
            @Override
            public byte getStatus() {
                return 1;
            }

            @Override
            public String getTrackData(long timeout) {
                Object read = next.next();
                if (read instanceof RuntimeException) {
                    throw (RuntimeException) read;
                }
                return (String) read;
            }
        };
    }

    /** A callback that keeps the step codes it gets. */
    static MessageCallback steps(List<Integer> into) {
        // Every MessageCallback method returns null; only onErrorCode records its first argument,
        // so the list holds the step codes in the order reported.
        return (MessageCallback) Proxy.newProxyInstance(MessageCallback.class.getClassLoader(),
                new Class<?>[] { MessageCallback.class }, (proxy, method, args) -> {
                    if (method.getName().equals("onErrorCode")) {
                        into.add((Integer) args[0]);
                    }
                    return null;
                });
    }

    @Test
    public void backgroundReadReportsAMissingDriverAFailedReadAndNoTrackData() throws Exception {
        CardReaderManager m = CardReaderManager.getInstance(RuntimeEnvironment.getApplication());
        List<Integer> steps = new ArrayList<>();
        m.setDataCallback(steps(steps));
        // No driver is in any slot yet, so the read reports -21 and ends.
        m.readSingleDirectionCard(); // no driver loaded
        // Slot 1 gets a driver whose first read throws and whose second returns null.
        m.drivers[1] = link(new RuntimeException("read error"), null);
        // A plug state of 1 lets the swipe thread go on to read from the driver.
        m.handsetPlugState = 1;
        Thread failed = new CardSwipeThread(m);
        failed.start();
        failed.join();
        // After the throwing read the start permit is back, so the failure path releases it; it
        // reports 3.
        assertEquals("the next read may start", 1, m.startLock.availablePermits());
        // This read gets null and reports 3 again, giving -21, 3, 3 in all.
        m.readSingleDirectionCard(); // the read ends without track data
        assertEquals(Arrays.asList(-21, 3, 3), steps);
    }

    @Test
    public void pluginSwipeReportsAMissingDriverAFailedReadAndNoTrackData() throws Exception {
        QDDrveSo d = QDDrveSo.getInstance(null);
        List<Integer> steps = new ArrayList<>();
        d.setDriveListener(steps(steps));
        int version = PayPluginHelper.matchedDriverVersion;
        // The static matched version is saved and restored, since other tests read it too.
        PayPluginHelper.matchedDriverVersion = 13;
        d.oSwipeCard(); // no driver loaded
        d.adxDriverList[1] = link(new RuntimeException("read error"), null);
        d.setHandsetPlugState(1);
        Thread failed = new SwipeCardThread(d);
        failed.start();
        failed.join();
        assertEquals("the next swipe may start", 1, d.adxStartSemaphore.availablePermits());
        // Same three steps as the background read: -21 with no driver, 3 for the thrown read, 3
        // for null track data.
        d.oSwipeCard(); // the read ends without track data
        PayPluginHelper.matchedDriverVersion = version;
        assertEquals(Arrays.asList(-21, 3, 3), steps);
    }

    Intent nextStarted(ShadowApplication app) throws InterruptedException {
        // Waits for a start intent and then takes it off the queue, so each call gets the next
        // activity started.
        until("an activity started", () -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** The reader service runs and the app was sent to the background by Home: its task stays listed. */
    static Application serviceRunning() {
        Application app = RuntimeEnvironment.getApplication();
        RunningTaskInfo task = new RunningTaskInfo();
        // The task list and the cached process make the app appear to be in the background to the
        // headset service.
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
        // Starting the service lets it react to the reader plugged in next.
        Robolectric.buildService(HeadsetPlugService.class).create().startCommand(0, 1);
        return app;
    }

    @Test
    public void readerPluggedInTheBackgroundOpensTheAppOnASwipeAndIsReleasedOnUnplug() throws Exception {
        Application app = serviceRunning();
        Reader.plugIn(app, "8100000005", false);
        // Timed from the plug, to show the release came from the unplug and not from the 2.5 s
        // check.
        long plugged = System.currentTimeMillis();
        swipe(CARD + "=2912101");
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(app)).getComponent().getClassName());
        Reader.unplug(app);
        // instance returns to null once the manager is released.
        until("the reader released", () -> CardReaderManager.instance == null);
        assertTrue("released on unplug, not by the 2.5 s check", System.currentTimeMillis() - plugged < 2500);
        nextStarted(shadowOf(app)); // the 2.5 s check still runs (and asks: the unplug reset mainLaunched)
    }

    @Test
    public void readerPluggedInTheBackgroundWithoutDataAsksAndKeepsTheAnswer() throws Exception {
        Application app = serviceRunning();
        Reader.plugIn(app, "8100000006", false);
        Intent ask = nextStarted(shadowOf(app)); // 2.5 s without data
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // Ticking the box before confirming stores autostart as true; the confirm also starts
        // MainActivity and finishes the dialog.
        dialog.findViewById(R.id.checkBox_msg).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(app)).getComponent().getClassName());
        assertTrue(dialog.isFinishing() && DebugLog.getBoolean(app, "autostart", false));

        Reader.unplug(app);
        until("the reader released", () -> CardReaderManager.instance == null);
        Reader.plugIn(app, "8100000006", false); // "don't ask again": the reader is left alone
        // Idling runs anything the plug-in posted, so the checks below see whether a manager was
        // created or a read begun.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CardReaderManager.instance);
        assertFalse(Reader.isReading());
    }
}
