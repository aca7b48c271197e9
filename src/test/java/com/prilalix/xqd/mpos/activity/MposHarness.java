/*
 * Base for the MPOS tests. request registers a terminal with BluetoothManager and its keys with
 * the shared server. open makes the page's plug-in call from a fresh MainActivity and builds the
 * MposConnectActivity it launches. runServices delivers the service starts and stops the app has
 * asked for. All waiting goes through await, which runs the services on every poll, so a start
 * requested mid-flow still reaches TransactionService. service and starts persist through a test;
 * stopService ends the running TransactionService after each test and may be called between
 * sessions within one.
 */
package com.prilalix.xqd.mpos.activity;

import static com.prilalix.mpos.MposBindingTest.KEY;
import static com.prilalix.CardFlow.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.prilalix.TestServer;
import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.download.DownloadServiceMposG2;
import com.prilalix.xqd.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.MiddlewareServer;

/** Runs the MPOS screens and services with the terminal and server stand-ins. */
abstract class MposHarness {

    final MiddlewareServer server = TestServer.get();
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;
    Intent opened;
    final CallbackContext page = new CallbackContext("page");
    /**
     * Null whenever no TransactionService is running; a stop request or stopService destroys the
     * service and clears this field.
     */
    ServiceController<TransactionService> service;
    /**
     * Counts the start ids handed out so far. It is never reset, so ids keep rising across service
     * instances within one test.
     */
    int starts;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** A terminal bound to the merchant, whose keys the server knows. */
    JSONObject request(String sn) throws Exception {
        // The terminal is registered with its derived MAC, and the server learns the same keys for
        // the same serial.
        BluetoothManager.addTerminal(sn, mac(sn), "QDPOS_" + sn, KEY, KEY);
        server.setKeys(sn, KEY, KEY);
        JSONArray list = new JSONArray().put(new JSONObject().put("设备类型", "mpos")
                .put("小精灵编号", sn).put("mac地址", mac(sn)));
        // listSn holds the array's JSON text, not a nested array. For "C2001", payeeNo is
        // "M-C2001" and payeeSign is "S-C2001".
        return new JSONObject().put("listSn", list.toString()).put("payeeNo", "M-" + sn)
                .put("payeeName", "商户" + sn).put("payeeSign", "S-" + sn);
    }

    static String mac(String sn) {
        // Uses characters 1–2 and 3–4 of the serial, so "C2001" gives "00:22:44:66:20:01". A
        // serial shorter than five characters throws.
        return "00:22:44:66:" + sn.substring(1, 3) + ":" + sn.substring(3, 5);
    }

    /** The page's call; the activity the plug-in opens runs, with the service starts it makes. */
    MposConnectActivity open(String service, String action, JSONObject request) throws Exception {
        BluetoothManager.setScanMillis(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getPluginManager().exec(service, action, new JSONArray().put(request).toString(), page);
        // The launched intent is kept, because answer delivers the screen's result against it.
        opened = shadowOf(main).getNextStartedActivity();
        MposConnectActivity a = Robolectric.buildActivity(MposConnectActivity.class, opened).setup().get();
        // Services requested while the screen was being created are run before returning.
        runServices();
        return a;
    }

    /**
     * Hands the service starts and stops asked for so far to the services, as Android does: one
     * TransactionService, and a DownloadServiceMposG2 for each download.
     */
    void runServices() {
        // Drains the start queue. The first TransactionService start creates the service, and
        // every start, the first included, gets the next start id, so a single start leaves starts
        // at 1. Each DownloadServiceMposG2 start builds a new instance with id 1; other services
        // are ignored.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TransactionService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(TransactionService.class, i).create();
                }
                service.withIntent(i).startCommand(0, ++starts);
            } else if (i.getComponent().getClassName().equals(DownloadServiceMposG2.class.getName())) {
                Robolectric.buildService(DownloadServiceMposG2.class, i).create().startCommand(0, 1);
            }
        }
        // Then drains the stop queue. A TransactionService stop destroys the instance, so a later
        // start creates a fresh one.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            if (service != null && i.getComponent().getClassName().equals(TransactionService.class.getName())) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Waits for the condition, running the services asked for meanwhile. */
    void await(BooleanSupplier condition) throws InterruptedException {
        until(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    void waitForStep(String sn, String step) throws InterruptedException {
        await(() -> step.equals(BluetoothManager.waitingFor(sn)));
    }

    /** The terminal's user presents the card (track 2 text) and keys the PIN. */
    void cardAndPin(String sn, String track2, int kind, String pin) throws InterruptedException {
        waitForStep(sn, "card");
        BluetoothManager.presentCard(sn, track2, kind);
        waitForStep(sn, "pin");
        BluetoothManager.enterPin(sn, pin);
    }

    /** What the page gets once the screen it opened has finished. */
    JSONObject answer(Activity a) throws InterruptedException {
        // Waits for the screen to finish, then gives its result to MainActivity with the intent
        // that opened it, which is how the page's CallbackContext receives its payload.
        await(() -> a.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return (JSONObject) page.getPayload();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String lastScreen(String sn) {
        List<String> screen = BluetoothManager.screen(sn);
        // Empty string when the terminal has shown nothing yet.
        return screen.isEmpty() ? "" : screen.get(screen.size() - 1);
    }

    Map<String, String> lastOrder() {
        List<Map<String, String>> orders = server.orders();
        // Throws if the server has recorded no order yet.
        return orders.get(orders.size() - 1);
    }
}
