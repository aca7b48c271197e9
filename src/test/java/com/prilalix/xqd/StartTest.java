/*
 * Checks the app's entry paths end to end in Robolectric. These are the main activity's start-up
 * and headset service, plug-in calls made through MainActivity's plug-in manager, requests
 * arriving as a view intent at QDServerActivity, the routing inside QDPayPluginActivity, and
 * ShellNetProxy's network requests. Calls open the plug-in activity for a result. backOutOfPlugIn
 * runs that activity, backs out of it and feeds its result to the opener; the test then checks the
 * CallbackContext or the opener's own result. CardFlow.reset is called after each test and between
 * route checks.
 */
package com.prilalix.xqd;

import static com.prilalix.CardFlow.BANK_CARD;
import static com.prilalix.CardFlow.ORDER;
import static com.prilalix.CardFlow.open;
import static com.prilalix.CardFlow.response;
import static com.prilalix.CardFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;

import com.prilalix.CardFlow;
import com.prilalix.TestServer;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.view.BankCardView;
import com.prilalix.qdpayplugin.ui.view.CardRepaymentView;
import com.prilalix.qdpayplugin.ui.view.DeviceSelectView;
import com.prilalix.qdpayplugin.ui.view.PaymentView;
import com.prilalix.qdpayplugin.ui.view.QueryView;
import com.prilalix.qdpayplugin.ui.view.TransferView;
import com.prilalix.util.DebugLog;

import java.util.Arrays;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CallbackContext.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;

/** The app's start, the plug-in's entry points (PaymentPlugin, QDServerActivity, the routes of
 * QDPayPluginActivity) and ShellNetProxy. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        CardFlow.reset();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page's part: a call through the host's plug-in manager. */
    static CallbackContext call(MainActivity main, String service, String action, Object... args) {
        CallbackContext page = new CallbackContext("page");
        main.getPluginManager().exec(service, action, new JSONArray(Arrays.asList(args)).toString(), page);
        return page;
    }

    /** Runs the plug-in activity the caller opened, backs out of it and hands its answer back. */
    static void backOutOfPlugIn(Activity caller, IntentForResult opened) {
        QDPayPluginActivity plugin = Robolectric.buildActivity(QDPayPluginActivity.class, opened.intent).setup().get();
        plugin.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(caller).receiveResult(opened.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    @Test
    public void appStartsAndItsServiceListensForTheReader() {
        MainActivity main = main();
        // Starting the app leaves the location prompt flag stored as true.
        assertTrue(DebugLog.getBoolean(main, main.getString(R.string.location_is_promt), false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HeadsetPlugService.class.getName(), service.getComponent().getClassName());
        // The test starts the service itself, since Robolectric only records the start request.
        // The receiver check then expects a HeadsetPlugReceiver first in the list for headset plug
        // broadcasts.
        Robolectric.buildService(HeadsetPlugService.class, service).create().startCommand(0, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_HEADSET_PLUG)).get(0) instanceof HeadsetPlugReceiver);
    }

    @Test
    public void pageCallOpensThePlugInAndGetsItsAnswer() throws Exception {
        MainActivity main = main();
        // A malformed argument is rejected with ERROR. The next call still opening the plug-in
        // shows that the rejected call left nothing busy.
        assertEquals(Status.ERROR, call(main, "PaymentPlugin", "pay", "not json").getStatus()); // and not left busy
        CallbackContext page = call(main, "PaymentPlugin", "getCardNoAndEQDeviceNo", BANK_CARD);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QDPayPluginActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The request travels as JSON text in the "request" extra, and reqParam inside it is again
        // JSON text, so it is parsed twice.
        JSONObject request = new JSONObject(opened.intent.getStringExtra("request"));
        assertTrue(request.getString("action").equalsIgnoreCase("qd_getCardNoAndEQDeviceNo"));
        assertEquals("T1", new JSONObject(request.getString("reqParam")).getString("payeeSign"));

        // Backing out still answers the page with OK, carrying _code "0" and a _message equal to
        // resmsg.
        backOutOfPlugIn(main, opened);
        assertEquals(Status.OK, page.getStatus());
        JSONObject answer = (JSONObject) page.getPayload();
        assertEquals("0", answer.getString("_code"));
        assertEquals(answer.getString("resmsg"), answer.getString("_message"));
        assertEquals(main.getString(R.string.paymentPluginVersion), call(main, "PaymentPlugin", "paymentPluginVersion").getPayload());
        // An action the plug-in does not know answers the page with the text "invalid action".
        assertEquals("invalid action", call(main, "PaymentPlugin", "refund", BANK_CARD).getPayload());
    }

    @Test
    public void anotherAppsRequestGoesToThePlugInAndGetsQdresponse() throws Exception {
        // The module name maps to the plug-in action, so "query" becomes "qd_query". The session
        // id must come back unchanged in the reply.
        String params = new JSONObject().put("module", "query").put("session_id", "s9")
                .put("addition_info", new JSONObject(ORDER)).toString();
        QDServerActivity server = serverFor(params);
        IntentForResult opened = shadowOf(server).getNextStartedActivityForResult();
        JSONObject request = new JSONObject(opened.intent.getStringExtra("request"));
        assertEquals("qd_query", request.getString("action"));
        assertEquals("S1", request.getJSONObject("reqParam").getString("appSign"));

        backOutOfPlugIn(server, opened);
        assertTrue(server.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(server).getResultCode());
        // The reply is JSON text in the "qdresponse" extra. Its res_addition_info is again JSON
        // text, carrying the plug-in's action.
        JSONObject reply = new JSONObject(shadowOf(server).getResultIntent().getStringExtra("qdresponse"));
        assertEquals("query", reply.getString("module"));
        assertEquals("s9", reply.getString("session_id"));
        assertEquals("qd_query", new JSONObject(reply.getString("res_addition_info")).getString("action"));
    }

    @Test
    public void aPlugInThatEndsWithoutAResultIsStillAnswered() throws Exception {
        QDServerActivity server = serverFor(new JSONObject().put("module", "pay").put("session_id", "s8")
                .put("addition_info", new JSONObject(ORDER)).toString());
        IntentForResult opened = shadowOf(server).getNextStartedActivityForResult();
        // A cancel with no data intent still finishes the server activity, with a reply that
        // echoes the session id.
        shadowOf(server).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(server.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(server).getResultCode());
        assertEquals("s8", new JSONObject(shadowOf(server).getResultIntent().getStringExtra("qdresponse")).getString("session_id"));
    }

    static QDServerActivity serverFor(String params) {
        // Uri.encode keeps the JSON's quotes and braces intact inside the params query value.
        // After setup has run the create path, the plug-in has already been opened.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("qdpay://server?params=" + Uri.encode(params)));
        return Robolectric.buildActivity(QDServerActivity.class, view).setup().get();
    }

    @Test
    public void aModuleThePlugInLacksIsCancelled() {
        // A module with no plug-in action finishes cancelled straight away.
        QDServerActivity server = serverFor("{\"module\":\"refund\"}");
        assertTrue(server.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(server).getResultCode());
    }

    @Test
    public void shellNetProxySendsThePagesRequestAndAnswersTheJson() throws Exception {
        TestServer.get();
        MainActivity main = main();
        // The body is form-encoded: one req field holding JSON with the device number. The GET
        // request swaps "P0" for "G0", so it sends "G0000001" and expects that value back.
        String keys = "req=" + new JSONObject().put("type", "密钥下载").put("@设备编号", "P0000001");
        CallbackContext post = call(main, "ShellNetProxy", "request", new JSONObject().put("type", "POST")
                .put("url", "https://payment-center.example/api/entry.php").put("timeout", 5000).put("data", keys));
        CallbackContext get = call(main, "ShellNetProxy", "request", new JSONObject().put("type", "GET")
                .put("url", DebugLog.baseUrl).put("timeout", 5000).put("data", keys.replace("P0", "G0")));
        // Port 1 on loopback, where this test expects nothing to listen, gives the failing
        // request.
        CallbackContext down = call(main, "ShellNetProxy", "request", new JSONObject().put("type", "GET")
                .put("url", "http://127.0.0.1:1/entry").put("timeout", 5000));
        // The requests finish asynchronously, so all three are awaited before any payload is read.
        until("the three answers", () -> post.isFinished() && get.isFinished() && down.isFinished());
        assertEquals("P0000001", ((JSONObject) post.getPayload()).getString("设备编号_真实"));
        assertEquals("G0000001", ((JSONObject) get.getPayload()).getString("设备编号_真实"));
        assertEquals(Status.ERROR, down.getStatus());
        // A connection failure is answered as ERROR with a fixed network-failure text.
        assertEquals("连接失败,请检查网络", down.getPayload());
    }

    @Test
    public void eachActionOpensItsFirstPage() throws Exception {
        // Each row pairs a plug-in action with the page class it must show first. That page's
        // content view must also be visible.
        Object[][] routes = {{"qd_pay", PaymentView.class}, {"qd_query", QueryView.class},
                {"qd_getCardNoAndEQDeviceNo", BankCardView.class}, {"qd_transferv2", TransferView.class},
                {"qd_repaymentv2", CardRepaymentView.class}, {"qd_devicenumber", DeviceSelectView.class}};
        for (Object[] route : routes) {
            QDPayPluginActivity a = open((String) route[0], ORDER);
            assertEquals(route[0].toString(), route[1], a.getCurrentPage().getClass());
            assertTrue(route[0].toString(), a.getCurrentPage().getContentView().isShown());
            // Resets before the next route, since tearDown runs only once, at the end of the test.
            CardFlow.reset();
        }
    }

    @Test
    public void requestsThePlugInCannotServeAreAnsweredWithAnError() throws Exception {
        // One intent carries no request at all; the other carries a request with an action but no
        // reqParam. Both must finish at once with rescode -1.
        QDPayPluginActivity none = Robolectric.buildActivity(QDPayPluginActivity.class, new Intent()).setup().get();
        QDPayPluginActivity bad = Robolectric.buildActivity(QDPayPluginActivity.class,
                new Intent().putExtra("request", "{\"action\":\"qd_pay\"}")).setup().get();
        assertEquals(-1, response(none).getInt("rescode"));
        assertEquals(-1, response(bad).getInt("rescode"));
        assertTrue(none.isFinishing() && bad.isFinishing());

        QDPayPluginActivity refund = open("qd_refund", ORDER);
        JSONObject r = response(refund);
        assertEquals(-1, r.getInt("rescode"));
        assertEquals("qd_refund", r.getString("action"));
        assertTrue(refund.isFinishing());
        // An unsupported action also kills the process, which ShadowProcess records instead of
        // performing.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
