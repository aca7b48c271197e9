/*
 * Drives the mPOS update screens under Robolectric. A connect request to MposConnectPlugin finds a
 * pending update for a serial number, the connect screen is opened again and asks to update, and
 * MposUpdateConnectActivity is pressed until its button label reports success or failure. Each
 * test then checks two things: what BluetoothManager records as installed for each part, and which
 * parts the server still lists as pending. agree and agreeToUpdate read the latest dialog, so they
 * must run only after the dialog they expect has been shown.
 */
package com.prilalix.xqd.mpos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.util.DebugLog;
import com.prilalix.util.Md5Util;
import com.prilalix.xqd.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.MposRoutes;

@RunWith(RobolectricTestRunner.class)
public class MposUpdateTest extends MposHarness {

    /**
     * The tests poll this label's prefix (点击更新, 更新成功, 更新失败) to tell which state the update screen
     * is in.
     */
    static String button(MposUpdateConnectActivity u) {
        return ((Button) u.findViewById(R.id.btn_connect)).getText().toString();
    }

    /** Takes 是/确定 on the dialog showing this message. */
    static void agree(String message) {
        // getLatestAlertDialog gives the most recent dialog, so the message check fails if another
        // dialog opened after the expected one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The screen opens again after the update was found; the user agrees to update. */
    MposUpdateConnectActivity agreeToUpdate(String sn) throws Exception {
        // Built from the same extras the plugin was opened with; right after its setup the latest
        // dialog must be the update question.
        MposConnectActivity again = Robolectric.buildActivity(MposConnectActivity.class, opened).setup().get();
        agree("mPOS需要升级");
        // The activity the connect screen started is taken only once the serial has reached the
        // unlinked step, so it is not read too early.
        waitForStep(sn, "unlinked");
        // getNextStartedActivity takes the intent the connect screen fired, so the update screen
        // gets the extras that screen chose.
        MposUpdateConnectActivity u = Robolectric.buildActivity(MposUpdateConnectActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        await(() -> button(u).startsWith("点击更新"));
        return u;
    }

    @Test
    public void updateFoundOnConnectIsDownloadedAndAppliedThroughTheTerminal() throws Exception {
        byte[] g2 = "G2 firmware 2.0 for U3001".getBytes("UTF-8");
        JSONObject request = request("U3001");
        // setUpdate offers up to three parts: G2 bytes, an AID and a PIK. Test 2 passes null for
        // PIK, and test 3 passes null for G2 as well. The pending lists asserted later hold only
        // the parts that are not null, e.g. [G2, AID] for U3003 and [AID] for U3002.
        MposRoutes.of(server).setUpdate("U3001", g2, "A000000333010101", "PIK3001");
        open("MposConnectPlugin", "consume", request);
        // A file named after the serial appears in the storage path. Test 2 shows that the G2 step
        // reads it, and test 3, which offers no G2, waits on the stored update key instead.
        File file = new File(DebugLog.getStoragePath(app), "U3001.txt");
        await(() -> file.exists());

        MposUpdateConnectActivity u = agreeToUpdate("U3001");
        assertEquals("AID有新版本，需要更新", ((TextView) u.findViewById(R.id.tv_msg_aid)).getText().toString());
        u.findViewById(R.id.btn_connect).performClick();
        await(() -> button(u).startsWith("更新成功"));
        await(() -> MposRoutes.of(server).pendingUpdates("U3001").isEmpty());
        // The terminal records the G2 part as the MD5 of what it received, so equality means the
        // bytes sent match g2 exactly.
        assertEquals(Md5Util.getMd5(new ByteArrayInputStream(g2)), BluetoothManager.installed("U3001", "G2"));
        assertEquals("A000000333010101", BluetoothManager.installed("U3001", "AID"));
        assertEquals("PIK3001", BluetoothManager.installed("U3001", "PIK"));
        // After success, the value under mpos_update plus the serial is back to empty; test 3
        // waits for this same key to become non-empty.
        assertEquals("", DebugLog.getString(app, app.getString(R.string.mpos_update) + "U3001", ""));
    }

    @Test
    public void aG2WhoseFileNoLongerMatchesIsNeitherSentNorReportedDone() throws Exception {
        JSONObject request = request("U3003");
        MposRoutes.of(server).setUpdate("U3003", "G2 firmware 2.0 for U3003".getBytes("UTF-8"), "A000000333010103", null);
        open("MposConnectPlugin", "consume", request);
        File file = new File(DebugLog.getStoragePath(app), "U3003.txt");
        await(() -> file.exists());
        // The file is overwritten only after the service is stopped and the serial is unlinked, so
        // the damage happens between finding the update and applying it.
        stopService();
        waitForStep("U3003", "unlinked");
        Files.write(file.toPath(), "damaged".getBytes("UTF-8"));

        // Opened directly with the plugin's extras, this skips the connect dialog that
        // agreeToUpdate goes through.
        MposUpdateConnectActivity u = Robolectric.buildActivity(MposUpdateConnectActivity.class,
                new Intent(app, MposUpdateConnectActivity.class).putExtras(opened)).setup().get();
        await(() -> button(u).startsWith("点击更新"));
        u.findViewById(R.id.btn_connect).performClick();
        await(() -> button(u).startsWith("更新失败"));
        // Both parts stay pending: the G2 that no longer matches is not sent, and the AID is not
        // reported done either.
        assertEquals(Arrays.asList("G2", "AID"), MposRoutes.of(server).pendingUpdates("U3003"));
    }

    @Test
    public void aFailedUpdateStaysPendingAndCanBeRetried() throws Exception {
        JSONObject request = request("U3002");
        MposRoutes.of(server).setUpdate("U3002", null, "A000000333010102", null);
        open("MposConnectPlugin", "consume", request);
        String key = app.getString(R.string.mpos_update) + "U3002";
        await(() -> !"".equals(DebugLog.getString(app, key, "")));

        MposUpdateConnectActivity u = agreeToUpdate("U3002");
        // Out of range, the terminal cannot be reached, so the press ends in 更新失败 and AID stays
        // pending.
        BluetoothManager.setInRange("U3002", false);
        u.findViewById(R.id.btn_connect).performClick();
        await(() -> button(u).startsWith("更新失败"));
        assertEquals(Arrays.asList("AID"), MposRoutes.of(server).pendingUpdates("U3002"));

        // The terminal is back in range before the retry dialog is accepted, because the positive
        // button starts the update again at once; the pending list then empties.
        BluetoothManager.setInRange("U3002", true);
        agree("升级失败是否重试");
        await(() -> MposRoutes.of(server).pendingUpdates("U3002").isEmpty());
        assertEquals("A000000333010102", BluetoothManager.installed("U3002", "AID"));
    }
}
