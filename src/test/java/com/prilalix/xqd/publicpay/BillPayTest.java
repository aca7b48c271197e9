package com.prilalix.xqd.publicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.prilalix.TestServer;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.xqd.PageRun;
import com.prilalix.xqd.R;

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

    private final BillRoutes server = BillRoutes.of(TestServer.get());

    private static final String USER = "\"user_id\":\"M1\",\"user_ticket\":\"T1\",\"user_name\":\"小店\"";

    /** Clicks the item with this label in the dialog on screen. */
    private static void pick(String label) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(label));
    }

    /** Opens the bill form the page call started, picks the city and sends the bill number. */
    private PublicPayActivity checkBill(Intent toForm, String city, String billNo) {
        PublicPayActivity form = Robolectric.buildActivity(PublicPayActivity.class, toForm).setup().get();
        form.findViewById(R.id.btn_select_city).performClick();
        pick(city);
        ((EditText) form.findViewById(R.id.input_number)).setText(billNo);
        form.findViewById(R.id.btn_next).performClick();
        return form;
    }

    @Test
    public void aBillIsCheckedOrderedAndPaidThroughQdPay() throws Exception {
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
        String orderNo = server.billOrders().get(server.billOrders().size() - 1).get("orderNo");
        assertEquals("qd_pay", request.getString("action"));
        assertEquals("{data phoneorder=(" + orderNo + ") ordertype=(water) /}", pay.getString("addInfo"));
        assertEquals(88.5, pay.getDouble("payMoney"), 0);
        assertEquals("M1", pay.getString("payeeNo"));

        PageRun.answer(preview, toPay, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"rescode\":1,\"resmsg\":\"交易成功\"}"));
        PageRun.answer(form, toPreview, preview);
        PageRun.answer(run.main, toForm, form);
        assertEquals(Status.OK, run.page.getStatus());
        JSONObject answer = (JSONObject) run.page.getPayload();
        assertEquals(1, answer.getInt("rescode"));
        assertEquals(1, answer.getInt("pay_type"));
    }
}
