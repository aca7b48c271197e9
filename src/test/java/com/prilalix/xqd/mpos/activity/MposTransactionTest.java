/*
 * Runs whole MPOS trades through MposHarness. Each test sets up cards on the server, makes the
 * page's call and plays the terminal's user step by step through BluetoothManager. It then checks
 * the screen texts, server balances and orders, and the page's answer. Every terminal action is
 * preceded by a wait for the matching step, because the flow advances asynchronously. Tests with
 * several sessions call stopService between them and use a different serial for each.
 */
package com.prilalix.xqd.mpos.activity;

import static com.prilalix.bluetooth.BluetoothManager.CARD_IC;
import static com.prilalix.bluetooth.BluetoothManager.CARD_STRIPE;
import static com.prilalix.mpos.MposBindingTest.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.xqd.R;
import com.prilalix.xqd.message.PaymentJsonBuilder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.MposRoutes;

@RunWith(RobolectricTestRunner.class)
public class MposTransactionTest extends MposHarness {

    @Test
    public void consumeTakesAmountChipCardPinSignatureAndReceiptPhoneOnTheTerminal() throws Exception {
        // The card starts at 100.00, so the 12.50 consume should leave 87.50.
        server.addCard("6225880000002001", "246810", "100.00");
        MposConnectActivity a = open("MposConnectPlugin", "consume", request("C2001"));
        // Exactly one TransactionService start happened while the screen was opened.
        assertEquals(1, starts);
        waitForStep("C2001", "amount");
        // The amount is keyed only once the screen's confirm area is shown, in addition to the
        // terminal waiting for it.
        await(() -> a.findViewById(R.id.rl_mpos_connect_ok).getVisibility() == View.VISIBLE);
        BluetoothManager.enterAmount("C2001", "12.50");
        cardAndPin("C2001", "6225880000002001=2912101", CARD_IC, "246810");
        waitForStep("C2001", "sign");
        BluetoothManager.sign("C2001", new byte[] { 7, 8, 9 });
        waitForStep("C2001", "phone");
        BluetoothManager.enterPhone("C2001", "13800138000");
        // The receipt phone reaching the last order marks the end of the trade, so the checks
        // below see final values.
        await(() -> "13800138000".equals(lastOrder().get("receiptPhone")));

        Map<String, String> order = lastOrder();
        assertEquals("87.50", server.balanceOf("6225880000002001"));
        assertEquals("M-C2001", order.get("merchantNo"));
        // Base64.DEFAULT ends its text with a line break, hence the trim before comparing.
        assertEquals(Base64.encodeToString(new byte[] { 7, 8, 9 }, Base64.DEFAULT).trim(), order.get("signature"));
        assertEquals("交易成功", text(a, R.id.tv_repay_state_value));
        assertEquals("12.50 元", text(a, R.id.tv_repay_money_value));
        // The card's track and PIN block stay out of the log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("@磁道信息") || l.msg.contains("@卡密码")));
    }

    @Test
    public void balanceQueryShowsTheCardsBalanceOnTheTerminal() throws Exception {
        server.addCard("6225880000002002", "135790", "321.09");
        open("MposConnectPlugin", "query", request("C2002"));
        cardAndPin("C2002", "6225880000002002=2912101", CARD_STRIPE, "135790");
        // The terminal's last line must end with the card's balance followed by the currency unit.
        await(() -> lastScreen("C2002").endsWith("321.09元"));
    }

    @Test
    public void payWithMposChargesThePresetAmountAndAnswersThePage() throws Exception {
        server.addCard("6225880000002003", "112233", "50.00");
        // No amount is keyed here: the trade goes straight to card and PIN. 50.00 minus 30.00
        // leaves 20.00, and the page gets _code "1".
        JSONObject request = request("C2003").put("payType", "mpos").put("payMoney", "30.00")
                .put("displayInfo", new JSONArray().put(new JSONObject().put("content", "订单支付")));
        MposConnectActivity a = open("PaymentPlugin", "pay", request);
        cardAndPin("C2003", "6225880000002003=2912101", CARD_STRIPE, "112233");
        JSONObject answer = answer(a);
        assertEquals("1", answer.getString("_code"));
        assertEquals("30.00", answer.getString("payMoney"));
        assertEquals("20.00", server.balanceOf("6225880000002003"));
    }

    @Test
    public void aCallersExitBroadcastStopsTheTransactionService() throws Exception {
        open("MposConnectPlugin", "consume", request("C2004"));
        waitForStep("C2004", "amount");
        // The broadcast is limited to this app's package. The terminal reaching "unlinked" and
        // service becoming null show that a TransactionService stop was requested and handled by
        // runServices.
        app.sendBroadcast(new Intent("com.prilalix.xqd.action.MPOS_EXIT_APP").setPackage(app.getPackageName()));
        waitForStep("C2004", "unlinked");
        assertNull(service);
    }

    @Test
    public void aStaleMacIsFoundAgainBySnAndATerminalOutOfRangeCanBeConnectedLater() throws Exception {
        JSONObject request = request("C2005");
        // The terminal now answers at a new MAC, while the server's binding still holds the one
        // derived from the serial, "00:22:44:66:20:05". After connecting, the binding must show
        // the new MAC.
        BluetoothManager.addTerminal("C2005", "00:22:44:66:99:05", "QDPOS_C2005", KEY, KEY);
        MposRoutes.of(server).bindDevice("C2005", "M-C2005", mac("C2005"));
        open("MposConnectPlugin", "consume", request);
        waitForStep("C2005", "amount");
        assertEquals("00:22:44:66:99:05", MposRoutes.of(server).binding("C2005")[1]);
        // Ends the first session, so the second terminal gets a fresh TransactionService.
        stopService();

        request = request("C2006");
        // Out of range, the connect attempt fails, the connect button is shown and a toast
        // explains why. Once the terminal is back in range, a click reaches the amount step.
        BluetoothManager.setInRange("C2006", false);
        Button connect = open("MposConnectPlugin", "consume", request).findViewById(R.id.btn_connect);
        await(() -> connect.getVisibility() == View.VISIBLE);
        assertEquals("请确认mpos已开机并在可连接范围内", ShadowToast.getTextOfLatestToast());
        BluetoothManager.setInRange("C2006", true);
        connect.performClick();
        waitForStep("C2006", "amount");
    }

    @Test
    public void aWrongPinOrAStoppingQuestionEndsTheTradeWithTheServersText() throws Exception {
        server.addCard("6225880000002007", "777777", "40.00");
        MposConnectActivity a = open("MposConnectPlugin", "consume", request("C2007"));
        waitForStep("C2007", "amount");
        BluetoothManager.enterAmount("C2007", "5.00");
        // PIN "000000" does not match the card's "777777", so the trade fails with the server's
        // text and the balance stays at 40.00.
        cardAndPin("C2007", "6225880000002007=2912101", CARD_STRIPE, "000000");
        await(() -> "密码错误".equals(lastScreen("C2007")));
        assertEquals("交易失败", text(a, R.id.tv_repay_state_value));
        assertEquals("40.00", server.balanceOf("6225880000002007"));
        stopService();

        open("MposConnectPlugin", "query", request("C2009"));
        // A balance query with the same wrong PIN ends the same way, and the terminal returns to
        // idle.
        cardAndPin("C2009", "6225880000002007=2912101", CARD_STRIPE, "000000");
        await(() -> "密码错误".equals(lastScreen("C2009")));
        assertEquals("idle", BluetoothManager.waitingFor("C2009"));
        assertEquals("40.00", server.balanceOf("6225880000002007"));
        stopService();

        // A question registered for the card ends the query right after the card is read, before
        // any PIN, with the server's text on the terminal.
        server.addQuestion("6225880000002007", "此卡已挂失", "1");
        open("MposConnectPlugin", "query", request("C2008"));
        waitForStep("C2008", "card");
        BluetoothManager.presentCard("C2008", "6225880000002007=2912101", CARD_STRIPE);
        await(() -> "此卡已挂失".equals(lastScreen("C2008")));
        assertEquals("idle", BluetoothManager.waitingFor("C2008"));
    }

    @Test
    public void aChipCardsSequenceNumberIsReadFromA5F34WhoseValueFitsInTheData() {
        // Tag 5F34 with length 01 and value 01 gives "0001", the value padded to four digits. In
        // the second input, the 5F34 at the end declares one byte that is absent, giving "0000".
        assertEquals("0001", PaymentJsonBuilder.extractCardSequenceNo("5F340101"));
        assertEquals("0000", PaymentJsonBuilder.extractCardSequenceNo("9F02015F3401"));
    }

    /** A transfer or repayment the page asks for, paid with the terminal. */
    JSONObject bankRequest(String sn, String payeeCard) throws Exception {
        // payMoney 20.50 is what the payer is charged, while transferMoney 20.00 is what reaches
        // the payee card.
        return request(sn).put("payType", "mpos").put("appSign", "AS").put("appOrderid", "AO").put("addInfo", "")
                .put("payMoney", "20.50").put("transferMoney", "20.00").put("payerPhone", "13900000001")
                .put("transferPayeePhone", "13900000002").put("transferPayeeName", "收款人")
                .put("payeeCardno", payeeCard).put("payeeBankname", "模拟银行").put("payerName", "付款人")
                .put("transferSpeed", "1");
    }

    @Test
    public void transferWithAChipCardIsQueriedWhenPendingAndAnswersThePage() throws Exception {
        server.addCard("6225880000002010", "101010", "100.00");
        server.addCard("6225880000002099", "999999", "0.00");
        // The server is set to answer late once before the trade. The test still expects success,
        // and expects the transfer request to carry a non-empty original MAC.
        MposRoutes.of(server).answerLate(1);
        MposConnectActivity a = open("PaymentPlugin", "transferv2", bankRequest("C2010", "6225880000002099"));
        cardAndPin("C2010", "6225880000002010=2912101", CARD_IC, "101010");
        JSONObject answer = answer(a);
        assertEquals("1", answer.getString("sucflag"));
        assertEquals("收款人", answer.getString("payeename"));
        assertEquals(lastOrder().get("orderNo"), answer.getString("apporderid"));
        assertEquals("转账成功，金额　20.50元", lastScreen("C2010"));
        assertFalse(server.lastRequest("转账").optString("@MPOS_originalMAC").isEmpty());
        // 100.00 minus the 20.50 charged gives 79.50, and the empty payee card receives 20.00.
        assertEquals("79.50", server.balanceOf("6225880000002010"));
        assertEquals("20.00", server.balanceOf("6225880000002099"));
    }

    @Test
    public void repaymentAnswersThePageAndACancelOnTheTerminalAnswersCancelled() throws Exception {
        server.addCard("6225880000002011", "111111", "100.00");
        // This card starts at -50.00, and the repayment's 20.00 brings it to -30.00.
        server.addCard("4392250000002098", "888888", "-50.00", "2", "模拟银行");
        MposConnectActivity a = open("PaymentPlugin", "repaymentv2", bankRequest("C2011", "4392250000002098"));
        cardAndPin("C2011", "6225880000002011=2912101", CARD_STRIPE, "111111");
        assertEquals("20.00", answer(a).getString("transfermoney"));
        assertEquals("-30.00", server.balanceOf("4392250000002098"));
        stopService();

        MposConnectActivity b = open("PaymentPlugin", "repaymentv2", bankRequest("C2012", "4392250000002098"));
        waitForStep("C2012", "card");
        // Cancelling at the card step answers the page with the cancel text in resmsg.
        BluetoothManager.pressCancel("C2012");
        assertEquals("取消", answer(b).getString("resmsg"));
    }
}
