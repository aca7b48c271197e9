/*
 * Tests the order payment keypad. A page call to OrderPaymentPlugin.orderPayment starts
 * OrderPaymentActivity with the ORDER JSON. Keys build an amount, and OK starts the QD pay
 * activity with a rewritten request. The pay result then passes back through the keypad to the
 * page's callback. PageRun.started and PageRun.answer link the activities, so each answer must
 * follow the intent it replies to, innermost first. The last test queues photos in PicRecordStore
 * and watches the keypad's upload handler send them to BillRoutes when a connectivity broadcast
 * arrives.
 */
package com.prilalix.xqd.orderpayment;

import com.prilalix.CardFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilalix.TestServer;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.PageRun;
import com.prilalix.xqd.R;
import com.prilalix.xqd.picstore.PicRecord;
import com.prilalix.xqd.picstore.PicRecordStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.api.CallbackContext.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.BillRoutes;

@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {

    /**
     * ORDER lacks its closing brace so each test can append fields, as the upload test does with
     * picAndUpload. payMoney is 0 and the 付款金额 content is empty until the typed amount fills them,
     * and addInfo carries ordertype=(shop).
     */
    static final String ORDER = "{\"appSign\":\"S1\",\"payeeNo\":\"M1\",\"payeeName\":\"小店\",\"payeeSign\":\"T1\","
            + "\"addInfo\":\"{data phoneorder=(A123) ordertype=(shop) /}\",\"payMoney\":0,"
            + "\"displayInfo\":[{\"title\":\"订单号\",\"content\":\"A123\"},{\"title\":\"付款金额\",\"content\":\"\"}]";

    /** Presses the keypad keys for the text ('.' is the dot key). */
    static void type(OrderPaymentActivity keypad, String keys) {
        // Digits click the button at their own index, e.g. '7' clicks numberButtons[7], and '.'
        // clicks index 10; keys must hold only digits and '.'.
        for (char c : keys.toCharArray()) keypad.numberButtons[c == '.' ? 10 : c - '0'].performClick();
    }

    @Test
    public void anOrderIsPaidThroughTheQdPayActionAndAnsweredToThePage() throws Exception {
        // The argument array holds the order as one quoted JSON string, not as a nested object.
        PageRun run = new PageRun().call("OrderPaymentPlugin", "orderPayment", "[" + JSONObject.quote(ORDER + "}") + "]");
        Intent toKeypad = PageRun.started(run.main);
        OrderPaymentActivity keypad = Robolectric.buildActivity(OrderPaymentActivity.class, toKeypad).setup().get();
        type(keypad, "12.5");
        keypad.findViewById(R.id.xqd_activity_order_payment_btn_ok).performClick();

        Intent toPay = PageRun.started(keypad);
        // Resolving through the package manager checks that the intent reaches QDPayPluginActivity
        // whether or not it names a component.
        assertEquals(QDPayPluginActivity.class.getName(),
                keypad.getPackageManager().resolveActivity(toPay, 0).activityInfo.name);
        JSONObject pay = new JSONObject(toPay.getStringExtra("request")).getJSONObject("reqParam");
        // Typing 12.5 gives 12.50元 in the second displayInfo entry and payMoney 12.5. ordertype
        // shop becomes server_order_pay, while order number A123 is kept.
        assertEquals(2, pay.getJSONArray("displayInfo").length());
        assertEquals("12.50元", pay.getJSONArray("displayInfo").getJSONObject(1).getString("content"));
        assertEquals("{data phoneorder=(A123) ordertype=(server_order_pay) /}", pay.getString("addInfo"));
        assertEquals(12.5, pay.getDouble("payMoney"), 0);

        // Answers go innermost first: the pay result reaches the keypad, then the keypad's result
        // reaches the main page. rescode 1 arrives at the page as _code 1 with status OK.
        PageRun.answer(keypad, toPay, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"rescode\":\"1\",\"resmsg\":\"交易成功\"}"));
        PageRun.answer(run.main, toKeypad, keypad);
        assertEquals(Status.OK, run.page.getStatus());
        assertEquals("1", ((JSONObject) run.page.getPayload()).getString("_code"));
    }

    @Test
    public void theKeypadKeepsTheAmountRulesAndTheOrderNumberMustMatch() throws Exception {
        OrderPaymentActivity keypad = Robolectric.buildActivity(OrderPaymentActivity.class,
                new Intent().putExtra("json", ORDER + "}")).setup().get();
        // Trace: the first 0 is kept and the second dropped; then '.', 0 and 1 give 0.01, and 9 is
        // refused as a third decimal.
        type(keypad, "00.019");                      // a leading zero once, two decimals
        assertEquals("0.01", keypad.amountBuilder.toString());
        keypad.findViewById(R.id.xqd_activity_order_payment_btn_ok).performClick();
        // 0.01 is below the 0.02 minimum, so OK shows this message instead of starting payment.
        assertEquals("金额应大于或等于0.02元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A long press on backspace clears the whole amount. The next keys then give 1234567., so
        // 8 and 9 are refused while the dot is still accepted.
        keypad.onLongClick(keypad.findViewById(R.id.xqd_activity_order_payment_btn_backspace));
        type(keypad, "123456789.");                  // seven integer digits at most
        assertEquals("1234567.", keypad.amountBuilder.toString());

        // Clicking the order number title and then backspace makes the order and the amount
        // disagree, so OK shows 订单号与付款金额不匹配.
        keypad.findViewById(R.id.xqd_activity_order_payment_tv_title_number).performClick();
        keypad.findViewById(R.id.xqd_activity_order_payment_btn_backspace).performClick();
        keypad.findViewById(R.id.xqd_activity_order_payment_btn_ok).performClick();
        assertEquals("订单号与付款金额不匹配", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // After typing 3, OK starts a payment again, and the next line answers it.
        type(keypad, "3");
        keypad.findViewById(R.id.xqd_activity_order_payment_btn_ok).performClick();
        // Neither a rescode 0 reply nor RESULT_CANCELED without data finishes the keypad, so the
        // user can press OK again.
        PageRun.answer(keypad, PageRun.started(keypad), Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"rescode\":\"0\",\"resmsg\":\"取消\"}"));
        assertFalse("a cancelled payment keeps the keypad", keypad.isFinishing());
        keypad.findViewById(R.id.xqd_activity_order_payment_btn_ok).performClick();
        PageRun.answer(keypad, PageRun.started(keypad), Activity.RESULT_CANCELED, null);
        assertFalse("so does one that ends without a result", keypad.isFinishing());

        // An empty argument array is answered at once with the payload -2.
        assertEquals(-2, new PageRun().call("OrderPaymentPlugin", "orderPayment", "[]").page.getPayload());
    }

    @Test
    public void queuedPhotosAreUploadedOnceTheNetworkIsThere() throws Exception {
        BillRoutes server = BillRoutes.of(TestServer.get());
        PicRecordStore store = new PicRecordStore(RuntimeEnvironment.getApplication());
        // Each of the two records points at a five-byte face.jpg in a qd-plus-order folder of the
        // storage path; after upload, the test expects that folder to be gone.
        for (String order : new String[] {"P1", "P2"}) {
            File pic = new File(DebugLog.getStoragePath(RuntimeEnvironment.getApplication()), "qd" + order + "/face.jpg");
            pic.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(pic)) { out.write(new byte[] {1, 2, 3, 4, 5}); }
            store.insertRecord(new PicRecord(null, pic.getPath(), "90", order, "1.0", "phone", "android", "14",
                    "8.00", "M1", "1", "pay", "", "T1", "", ""));
        }
        ActivityController<OrderPaymentActivity> started = Robolectric.buildActivity(OrderPaymentActivity.class,
                new Intent().putExtra("json", ORDER + ",\"picAndUpload\":\"是\"}")).setup();
        OrderPaymentActivity keypad = started.get();
        Intent online = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver may not yet be registered when setup returns, so the broadcast waits until
        // some receiver matches CONNECTIVITY_ACTION.
        CardFlow.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(online).isEmpty());
        // These baselines let the assertions ignore uploads and attempts made before this test.
        int before = server.uploads().size(), tries = server.attempts();

        server.refuseUploads(true);
        keypad.sendBroadcast(online);
        shadowOf(Looper.getMainLooper()).idle();      // the receiver hands the upload thread message 1
        // The handler runs its messages in order, so this marker runs only after the refused
        // batch, and waiting on it waits for that batch.
        AtomicBoolean batchDone = new AtomicBoolean();
        keypad.uploadHandler.post(() -> batchDone.set(true));
        CardFlow.until(batchDone::get);
        server.refuseUploads(false);
        // Two records but a single attempt: the first refusal ends the batch, and both records
        // stay queued.
        assertEquals("e001 stops the batch", tries + 1, server.attempts());
        assertEquals(2, store.queryAll().size());

        keypad.sendBroadcast(online);
        CardFlow.until(() -> store.queryAll().isEmpty());
        // The second broadcast sends both records, and the first new upload is P1.
        assertEquals(before + 2, server.uploads().size());
        assertEquals("P1", server.uploads().get(before).get("picordernum"));
        assertFalse(new File(DebugLog.getStoragePath(keypad), "qdP1").exists());
        // Destroying the activity must end the upload thread; the wait watches the handler's
        // looper thread until it dies.
        started.destroy();
        CardFlow.until("the upload thread ended", () -> !keypad.uploadHandler.getLooper().getThread().isAlive());
    }
}
