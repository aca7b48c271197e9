/*
 * Tests binding MPOS terminals to a merchant with Robolectric, using simulated Bluetooth terminals
 * in BluetoothManager and server routes in MposRoutes. Each test registers terminals and opens
 * MposBindingActivity, either through the Cordova plug-in on MainActivity or straight from an
 * intent. It then taps a listed terminal, answers the terminal's consent prompt, and checks the
 * bound list, the binding the server recorded, and what the page callback received.
 * BluetoothManager and the server are shared by the whole process, so the lists can also hold
 * terminals registered by other tests.
 */
package com.prilalix.mpos;

import static com.prilalix.CardFlow.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.TestServer;
import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.xqd.MainActivity;
import com.prilalix.xqd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.MposRoutes;

@RunWith(RobolectricTestRunner.class)
public class MposBindingTest {

    /**
     * One hex key, passed as both keys of every terminal.
     */
    public static final String KEY = "00112233445566778899AABBCCDDEEFF";

    private final MposRoutes routes = MposRoutes.of(TestServer.get());
    private MainActivity main;
    private Intent opened;
    /**
     * Records the status and payload the plug-in sends back, standing for the web page that made
     * the call.
     */
    private final CallbackContext page = new CallbackContext("page");

    /** The page calls binding; the plug-in opens the binding screen, which scans. */
    private MposBindingActivity openBinding(String merchant, String boundSn) throws Exception {
        // A scan time of 0 makes the scan end at once, so the unbound list fills without waiting.
        BluetoothManager.setScanMillis(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // listSn is a JSON string inside the argument object, with one mpos entry for boundSn and
        // one pos entry X9; the first test expects only the mpos entry in the bound list.
        String listSn = "[{\"设备类型\":\"mpos\",\"小精灵编号\":\"" + boundSn + "\"},{\"设备类型\":\"pos\",\"小精灵编号\":\"X9\"}]";
        main.getPluginManager().exec("MposBindingPlugin", "binding", "[" + new JSONObject()
                .put("agentno", merchant).put("userticket", "T-" + merchant).put("listSn", listSn) + "]", page);
        // The plug-in only asks MainActivity to start the screen; the started intent is captured
        // and used to build the screen, so it gets the plug-in's extras.
        opened = shadowOf(main).getNextStartedActivity();
        MposBindingActivity a = Robolectric.buildActivity(MposBindingActivity.class, opened).setup().get();
        // Returns only after the scan has listed at least one terminal.
        until(() -> unbound(a).getChildCount() > 0);
        return a;
    }

    private static LinearLayout unbound(Activity a) {
        return a.findViewById(R.id.ll_unbinding);
    }

    /** The names listed; other tests' terminals may be in range too. */
    static List<String> names(LinearLayout list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's tv_name text, such as "QDPOS_B1001" for a terminal registered as
            // "qdpos_b1001".
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Taps the terminal in the unbound list; the user answers on it whether to bind. */
    private static void tapAndAnswer(Activity a, String sn, boolean yes) throws InterruptedException {
        // The terminal must already be in the unbound list, since its row is found by the
        // displayed name.
        unbound(a).getChildAt(names(unbound(a)).indexOf("QDPOS_" + sn)).performClick();
        // The answer is given only once the simulated terminal reports it is waiting for consent
        // for this serial.
        until(() -> "consent".equals(BluetoothManager.waitingFor(sn)));
        BluetoothManager.answer(sn, yes);
    }

    @Test
    public void bindsTheTappedTerminalOnTheUsersConsentAndAnswersThePage() throws Exception {
        BluetoothManager.addTerminal("B1001", "00:11:22:33:44:01", "qdpos_b1001", KEY, KEY);
        BluetoothManager.addTerminal("B1002", "00:11:22:33:44:02", "qdpos_b1002", KEY, KEY);
        // A terminal that reports no name is listed too.
        BluetoothManager.addTerminal("B1003", "00:11:22:33:44:03", null, KEY, KEY);
        MposBindingActivity a = openBinding("M-BIND", "B1002");
        // B1003 goes out of range only after openBinding has returned.
        BluetoothManager.setInRange("B1003", false);
        LinearLayout bound = a.findViewById(R.id.ll_binding);
        // The bound list comes from listSn, so B1002 is listed as bound before anything is tapped,
        // and only that entry is listed.
        assertEquals(Arrays.asList("QDPOS_B1002"), names(bound));
        assertTrue(names(unbound(a)).contains("QDPOS_B1001"));
        assertFalse(names(unbound(a)).contains("QDPOS_B1002"));

        tapAndAnswer(a, "B1001", true);
        until(() -> names(bound).equals(Arrays.asList("QDPOS_B1002", "QDPOS_B1001")));
        // routes.binding gives the merchant and the terminal's Bluetooth address recorded by the
        // server, or null if nothing is bound.
        assertEquals(Arrays.asList("M-BIND", "00:11:22:33:44:01"), Arrays.asList(routes.binding("B1001")));
        assertFalse(names(unbound(a)).contains("QDPOS_B1001"));

        a.findViewById(R.id.nav_btn_back).performClick();
        // Robolectric does not deliver activity results by itself, so the binding screen's result
        // is passed to MainActivity here, which lets the plug-in answer the page.
        shadowOf(main).receiveResult(opened, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("{\"onBinding\":true}", String.valueOf(page.getPayload()));
    }

    @Test
    public void aScreenOpenedWithoutTheBoundListListsAndBindsTheTappedTerminal() throws Exception {
        BluetoothManager.setScanMillis(0);
        BluetoothManager.addTerminal("B3001", "00:11:22:33:46:01", "qdpos_b3001", KEY, KEY);
        // No listSn extra is given, so the bound list holds only the terminal bound in this test.
        Intent intent = new Intent().putExtra("agentno", "M-NOLIST").putExtra("userticket", "T-M-NOLIST");
        MposBindingActivity a = Robolectric.buildActivity(MposBindingActivity.class, intent).setup().get();
        until(() -> names(unbound(a)).contains("QDPOS_B3001"));
        tapAndAnswer(a, "B3001", true);
        LinearLayout bound = a.findViewById(R.id.ll_binding);
        until(() -> names(bound).equals(Arrays.asList("QDPOS_B3001")));
        assertEquals("M-NOLIST", routes.binding("B3001")[0]);
    }

    @Test
    public void aRefusalOnTheTerminalOrByTheServerBindsNothingAndAnswersThePageWithAnError() throws Exception {
        BluetoothManager.addTerminal("B2001", "00:11:22:33:45:01", "qdpos_b2001", KEY, KEY);
        // An empty boundSn leaves the bound list empty.
        MposBindingActivity a = openBinding("M-OTHER", "");
        tapAndAnswer(a, "B2001", false);
        // The refusal is over once the screen's dialog is cleared; only then is the server checked
        // for a binding.
        until(() -> a.dialog == null);
        assertNull(routes.binding("B2001"));

        // B2001 is bound to another merchant: the server's reason is shown.
        routes.bindDevice("B2001", "M-FIRST", "00:11:22:33:45:01");
        tapAndAnswer(a, "B2001", true);
        // The toast shows the server's text as it was sent, and the earlier binding stays in
        // place.
        until(() -> "设备已被其他商户绑定".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("M-FIRST", routes.binding("B2001")[0]);

        a.findViewById(R.id.nav_btn_back).performClick();
        // No terminal was bound on this screen, so the result is RESULT_CANCELED and the page gets
        // an ERROR status.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        shadowOf(main).receiveResult(opened, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(CallbackContext.Status.ERROR, page.getStatus());
    }
}
