package com.prilalix.xqd.mpos.activity;

import static com.prilalix.mpos.MposBindingTest.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.TestServer;
import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.download.DownloadServiceMposG2;
import com.prilalix.xqd.MainActivity;
import com.prilalix.xqd.R;

import java.util.List;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.MposRoutes;

@RunWith(RobolectricTestRunner.class)
public class MposTransactionTest extends MposHarness {

    @Test
    public void consumeTakesAmountChipCardPinSignatureAndReceiptPhoneOnTheTerminal() throws Exception {
        server.addCard("6225880000002001", "246810", "100.00");
        MposConnectActivity a = open("MposConnectPlugin", "consume", request("C2001"));
        waitForStep("C2001", "amount");
        await(() -> a.findViewById(R.id.rl_mpos_connect_ok).getVisibility() == View.VISIBLE);
        assertEquals("收款", text(a, R.id.nav_title));

        BluetoothManager.enterAmount("C2001", "12.50");
        BluetoothManager.presentCard("C2001", "6225880000002001=2912101", BluetoothManager.CARD_IC);
        waitForStep("C2001", "pin");
        BluetoothManager.enterPin("C2001", "246810");
        waitForStep("C2001", "sign");
        assertEquals("87.50", server.balanceOf("6225880000002001"));
        BluetoothManager.sign("C2001", new byte[] { 7, 8, 9 });
        waitForStep("C2001", "phone");
        BluetoothManager.enterPhone("C2001", "13800138000");
        await(() -> "13800138000".equals(lastOrder().get("receiptPhone")));

        Map<String, String> order = lastOrder();
        assertEquals("1", order.get("status"));
        assertEquals("12.50", order.get("amount"));
        assertEquals("M-C2001", order.get("merchantNo"));
        assertEquals(Base64.encodeToString(new byte[] { 7, 8, 9 }, Base64.DEFAULT).trim(), order.get("signature"));
        assertEquals("交易成功", text(a, R.id.tv_repay_state_value));
        assertEquals("12.50 元", text(a, R.id.tv_repay_money_value));
    }

    @Test
    public void balanceQueryShowsTheCardsBalanceOnTheTerminal() throws Exception {
        server.addCard("6225880000002002", "135790", "321.09");
        MposConnectActivity a = open("MposConnectPlugin", "query", request("C2002"));
        waitForStep("C2002", "card");
        assertEquals("查余额", text(a, R.id.nav_title));
        BluetoothManager.presentCard("C2002", "6225880000002002=2912101", BluetoothManager.CARD_STRIPE);
        waitForStep("C2002", "pin");
        BluetoothManager.enterPin("C2002", "135790");
        await(() -> lastScreen("C2002").contains("卡内余额"));
        assertTrue(lastScreen("C2002"), lastScreen("C2002").endsWith("321.09元"));
    }

    @Test
    public void payWithMposChargesThePresetAmountAndAnswersThePage() throws Exception {
        server.addCard("6225880000002003", "112233", "50.00");
        JSONObject request = request("C2003").put("payType", "mpos").put("payMoney", "30.00")
                .put("displayInfo", new JSONArray().put(new JSONObject().put("content", "订单支付")));
        MposConnectActivity a = open("PaymentPlugin", "pay", request);
        waitForStep("C2003", "card");
        assertEquals("订单支付", text(a, R.id.nav_title));
        BluetoothManager.presentCard("C2003", "6225880000002003=2912101", BluetoothManager.CARD_STRIPE);
        waitForStep("C2003", "pin");
        BluetoothManager.enterPin("C2003", "112233");
        await(() -> a.isFinishing());
        assertEquals("20.00", server.balanceOf("6225880000002003"));
        assertEquals("消费成功，金额　30.00元", lastScreen("C2003"));
        shadowOf(main).receiveResult(opened, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        JSONObject answer = (JSONObject) page.getPayload();
        assertEquals("1", answer.getString("_code"));
        assertEquals("30.00", answer.getString("payMoney"));
    }

    @Test
    public void aCallersExitBroadcastStopsTheTransactionService() throws Exception {
        open("MposConnectPlugin", "consume", request("C2004"));
        waitForStep("C2004", "amount");
        app.sendBroadcast(new Intent("com.prilalix.xqd.action.MPOS_EXIT_APP").setPackage(app.getPackageName()));
        waitForStep("C2004", "unlinked");
        assertNull(service);
    }

    @Test
    public void aStaleMacIsFoundAgainBySnAndATerminalOutOfRangeCanBeConnectedLater() throws Exception {
        JSONObject request = request("C2005");
        BluetoothManager.addTerminal("C2005", "00:22:44:66:99:05", "QDPOS_C2005", KEY, KEY);
        MposRoutes.of(server).bindDevice("C2005", "M-C2005", mac("C2005"));
        MposConnectActivity a = open("MposConnectPlugin", "consume", request);
        waitForStep("C2005", "amount");
        await(() -> "00:22:44:66:99:05".equals(MposRoutes.of(server).binding("C2005")[1]));
        stopService();

        request = request("C2006");
        BluetoothManager.setInRange("C2006", false);
        a = open("MposConnectPlugin", "consume", request);
        Button connect = a.findViewById(R.id.btn_connect);
        await(() -> connect.getVisibility() == View.VISIBLE);
        assertEquals("请确认mpos已开机并在可连接范围内", ShadowToast.getTextOfLatestToast());
        assertEquals("连接MPOS C2006", connect.getText().toString());
        BluetoothManager.setInRange("C2006", true);
        connect.performClick();
        waitForStep("C2006", "amount");
    }
}
