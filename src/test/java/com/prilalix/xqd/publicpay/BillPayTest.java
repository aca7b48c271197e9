/*
 * Tests the public utility bill flow started by PublicPayPlugin.startPublicPay. The form picks a
 * city and a bill number, and BillRoutes answers with one bill or several. The preview then
 * submits an order and hands payment to QDPayPluginActivity, or to MposConnectActivity when
 * payType is mpos. Results travel back through PageRun.answer from the innermost activity to the
 * page. Lost replies are staged by pointing the static DebugLog.serverUrl at a dead address and
 * restoring it in finally, so later steps and tests reach the live server. The remaining cases
 * check the -1 and -2 the page receives for failures, cancels and an unknown pay_type.
 */
package com.prilalix.xqd.publicpay;

import com.prilalix.CardFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.TestServer;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.PageRun;
import com.prilalix.xqd.R;
import com.prilalix.xqd.mpos.activity.MposConnectActivity;

import java.util.Arrays;

import org.apache.cordova.api.CallbackContext.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.BillRoutes;

@RunWith(RobolectricTestRunner.class)
public class BillPayTest {

    /**
     * The tests register companies and bills on this wrapper of the shared test server before each
     * page call.
     */
    private final BillRoutes server = BillRoutes.of(TestServer.get());

    /**
     * USER holds the merchant fields without braces, so each call can add pay_type and more.
     */
    private static final String USER = "\"user_id\":\"M1\",\"user_ticket\":\"T1\",\"user_name\":\"小店\"";

    /** Clicks the item with this label in the dialog on screen. */
    private static void pick(String label) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by the position of its label in the dialog's list, so the order of
        // cities on screen does not matter.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(label));
    }

    /** Opens the bill form the page call started, picks the city and sends the bill number. */
    private PublicPayActivity checkBill(Intent toForm, String city, String billNo) {
        // The form must be built from the intent the page call started, so it gets the page's user
        // and pay_type.
        PublicPayActivity form = Robolectric.buildActivity(PublicPayActivity.class, toForm).setup().get();
        form.findViewById(R.id.btn_select_city).performClick();
        pick(city);
        ((EditText) form.findViewById(R.id.input_number)).setText(billNo);
        form.findViewById(R.id.btn_next).performClick();
        return form;
    }

    /** Runs the action with the server out of reach until the retry dialog shows, then retries. */
    private static void retryAfterALostReply(Runnable action, String question) throws InterruptedException {
        // serverUrl is static, so it points at the dead address only until the question appears
        // and is restored in finally even if the wait fails. The retry is clicked only after the
        // restore, so the retried request reaches the live server.
        String address = DebugLog.serverUrl;
        DebugLog.serverUrl = PageRun.deadAddress();
        try {
            action.run();
            // The latest dialog may be null, or show another message while the request is still
            // failing; String.valueOf turns a null message into text rather than throwing.
            CardFlow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            DebugLog.serverUrl = address;
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aBillIsCheckedOrderedAndPaidThroughQdPay() throws Exception {
        // Company W1 in 深圳 has type water and the field kind none, where the gas test passes
        // select with its choices. Its single bill 1001 of 88.50 leads straight to the preview.
        server.addCompany("water", "深圳", "深圳水务", "W1", "none", "", "");
        server.addBill("W1", "1001", "C1001", "88.50");
        PageRun run = new PageRun().call("PublicPayPlugin", "startPublicPay", "[{" + USER + ",\"pay_type\":1}]");
        Intent toForm = PageRun.started(run.main);
        PublicPayActivity form = checkBill(toForm, "深圳", "1001");
        Intent toPreview = PageRun.started(form);
        PublicPayOrderPreviewActivity preview = Robolectric.buildActivity(PublicPayOrderPreviewActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.btnSubmit).performClick();

        Intent toPay = PageRun.started(preview);
        assertEquals(QDPayPluginActivity.class.getName(), toPay.getComponent().getClassName());
        JSONObject request = new JSONObject(toPay.getStringExtra("request"));
        JSONObject pay = request.getJSONObject("reqParam");
        // The order number is taken from the last order the server recorded, which the preview's
        // submit created.
        String orderNo = server.billOrders().get(server.billOrders().size() - 1).get("orderNo");
        assertEquals("qd_pay", request.getString("action"));
        // The company type water becomes the ordertype.
        assertEquals("{data phoneorder=(" + orderNo + ") ordertype=(water) /}", pay.getString("addInfo"));
        assertEquals(88.5, pay.getDouble("payMoney"), 0);

        // Answers run innermost first: QD pay to preview, preview to form, form to main. rescode 1
        // reaches the page together with the pay_type 1 the page sent.
        PageRun.answer(preview, toPay, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"rescode\":1,\"resmsg\":\"交易成功\"}"));
        PageRun.answer(form, toPreview, preview);
        PageRun.answer(run.main, toForm, form);
        assertEquals(Status.OK, run.page.getStatus());
        JSONObject answer = (JSONObject) run.page.getPayload();
        assertEquals(1, answer.getInt("rescode"));
        assertEquals(1, answer.getInt("pay_type"));
    }

    @Test
    public void severalBillsAreListedFirstAndMposTakesThePaymentWhenAsked() throws Exception {
        server.addCompany("electricity", "广州", "广州供电", "E1", "none", "", "");
        // Two bills under number 2001 make the form start the list screen instead of the preview.
        // Item 1 is the 20.00 bill, as payMoney shows.
        server.addBill("E1", "2001", "C21", "10.00");
        server.addBill("E1", "2001", "C22", "20.00");
        // With payType mpos, payment goes to MposConnectActivity. listSn is a JSON string inside
        // the request, escaped twice here, and reaches the pay request unchanged.
        PageRun run = new PageRun().call("PublicPayPlugin", "startPublicPay",
                "[{" + USER + ",\"pay_type\":2,\"payType\":\"mpos\",\"listSn\":\"[{\\\"小精灵编号\\\":\\\"M0001\\\"}]\"}]");
        PublicPayActivity form = checkBill(PageRun.started(run.main), "广州", "2001");
        PublicPayListActivity list = Robolectric.buildActivity(PublicPayListActivity.class, PageRun.started(form)).setup().get();
        shadowOf(list.getListView()).performItemClick(1);
        PublicPayOrderPreviewActivity preview = Robolectric.buildActivity(PublicPayOrderPreviewActivity.class,
                PageRun.started(list)).setup().get();
        preview.findViewById(R.id.btnSubmit).performClick();

        Intent toMpos = PageRun.started(preview);
        assertEquals(MposConnectActivity.class.getName(), toMpos.getComponent().getClassName());
        assertEquals("pay", toMpos.getStringExtra("requestType"));
        JSONObject pay = new JSONObject(toMpos.getStringExtra("requestStr"));
        assertEquals(20.0, pay.getDouble("payMoney"), 0);
        assertTrue(pay.getString("addInfo").endsWith("ordertype=(electricity) /}"));
        assertEquals("[{\"小精灵编号\":\"M0001\"}]", pay.getString("listSn"));
    }

    @Test
    public void aCompanyListTheAppCannotReadIsAnsweredAsAFailure() throws Exception {
        PageRun run = new PageRun();
        // The kept company list holds an entry with only cityname. With the server unreachable,
        // this reply is used and the page is answered with -2.
        DebugLog.putString(run.main, "public_pay_companies_water", "{\"结果\":\"1\",\"水电燃气列表\":[{\"cityname\":\"深圳\"}]}");
        String address = DebugLog.serverUrl;
        DebugLog.serverUrl = PageRun.deadAddress();                // the kept reply stands in
        try {
            run.call("PublicPayPlugin", "startPublicPay", "[{" + USER + ",\"pay_type\":1}]");
            // The answer comes only after the failed network call, so the test waits before
            // restoring the address.
            CardFlow.until("the page's answer", run.page::isFinished);
        } finally {
            DebugLog.serverUrl = address;
        }
        assertEquals(-2, run.page.getPayload());
    }

    @Test
    public void aTypedAmountThatIsNoNumberIsAskedForAgain() {
        // The bill allows a typed amount (是), and "." holds no number, so submit shows 请输入有效金额
        // instead of going on.
        String bill = "{\"是否允许用户输入金额\":\"是\",\"缴费账单列表\":[{\"payamount\":\"8.00\"}]}";
        PublicPayOrderPreviewActivity preview = Robolectric.buildActivity(PublicPayOrderPreviewActivity.class,
                new Intent().putExtra("allOrther", bill)).setup().get();
        ((EditText) preview.findViewById(R.id.editAmount)).setText(".");
        preview.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入有效金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theFormAsksForWhatIsMissingRetriesLostRepliesAndThePageHearsFailures() throws Exception {
        // G1 needs a select field labelled 用户类型 with key 1 for 居民 and key 2 for 商户.
        server.addCompany("gas", "佛山", "佛山燃气", "G1", "select", "1=居民&2=商户", "用户类型");
        server.addBill("G1", "3001", "C31", "30.00");
        PageRun run = new PageRun();
        // This first lost reply is the company list fetched by the page call itself. Its question
        // uses a full-width comma and a question mark, unlike the form's at the later retry.
        retryAfterALostReply(() -> run.call("PublicPayPlugin", "startPublicPay", "[{" + USER + ",\"pay_type\":3}]"),
                "网络错误，是否重试?");
        Intent toForm = PageRun.started(run.main);
        PublicPayActivity form = Robolectric.buildActivity(PublicPayActivity.class, toForm).setup().get();
        // Next without a city shows 请选择城市.
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择城市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        form.findViewById(R.id.btn_select_city).performClick();
        pick("佛山");
        ((EditText) form.findViewById(R.id.input_number)).setText("3001");
        form.findViewById(R.id.btn_next).performClick();
        // With the number entered, next asks for the 用户类型 field; clicking the field's view offers
        // 居民 and 商户.
        assertEquals("用户类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        form.findViewById(111111).performClick();
        pick("商户");                                               // the server checks the key, 2

        // The check carrying the chosen key is the second lost reply; after the retry, the form
        // starts the preview.
        retryAfterALostReply(() -> form.findViewById(R.id.btn_next).performClick(), "网络错误,是否重试");
        assertEquals(PublicPayOrderPreviewActivity.class.getName(), PageRun.started(form).getComponent().getClassName());

        // The detail button is pressed while ActivityManager reports the form as the top activity
        // of the only task.
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = form.getComponentName();
        shadowOf(form.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        form.findViewById(R.id.btn_function_detail).performClick();
        PayDetailActivity detail = Robolectric.buildActivity(PayDetailActivity.class, PageRun.started(form)).setup().get();
        // The gas company type gives the 燃气费 introduction title.
        assertEquals("燃气费业务介绍", ((TextView) detail.findViewById(R.id.nav_title)).getText().toString());

        // Result code 100 reaches the page as -1, and RESULT_CANCELED as -2. pay_type 4 is refused
        // with -2 as soon as the call returns.
        PageRun.answer(run.main, toForm, 100, null);
        assertEquals(-1, run.page.getPayload());
        PageRun.answer(run.main, toForm, Activity.RESULT_CANCELED, null);
        assertEquals(-2, run.page.getPayload());
        assertEquals(-2, new PageRun().call("PublicPayPlugin", "startPublicPay", "[{" + USER + ",\"pay_type\":4}]").page.getPayload());
    }
}
