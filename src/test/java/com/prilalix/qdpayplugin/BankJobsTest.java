/*
 * End-to-end tests of the balance query, transfer and repayment actions. Each runs
 * QDPayPluginActivity against a simulated card reader (Reader) and the shared MiddlewareServer.
 * start stores one key pair for a reader serial on the server, in Reader and in the local
 * database, marks the serial as used, then opens the activity and plugs the reader in. swipe and
 * swipeAndPay enter the card and the PIN, and hostResult waits for the answer to the host.
 * assertSlots then checks that each field the server received holds the value the host passed in.
 */
package com.prilalix.qdpayplugin;

import static com.prilalix.CardFlow.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prilalix.CardFlow;
import com.prilalix.TestServer;
import com.prilalix.adx.Reader;
import com.prilalix.net.request.ResponseParser;
import com.prilalix.qdpayplugin.balance.BalanceParser;
import com.prilalix.qdpayplugin.cardrepay.CardRepayParser;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;
import com.prilalix.qdpayplugin.ui.view.transferview.TransferRepaymentFailView;
import com.prilalix.qdpayplugin.ui.view.transferview.RepaymentQueryView;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.R;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.MiddlewareServer;

/** Balance query (qd_query), transfer (qd_transferv2) and repayment (qd_repaymentv2), host to host. */
@RunWith(RobolectricTestRunner.class)
public class BankJobsTest {

    /**
     * The same pair goes to the server, the reader and the database, so all three agree for the
     * serial in use.
     */
    static final String PUB = "00112233445566778899AABBCCDDEEFF", PRIV = "FFEEDDCCBBAA99887766554433221100";
    final MiddlewareServer server = TestServer.get();
    QDPayPluginActivity activity;

    /** A host with a reader used before (its serial remembered, its keys stored) starts the plug-in. */
    void start(String action, JSONObject reqParam, String serial) throws Exception {
        // Tests that call start more than once must release the previous session's reader driver
        // and wait for its instance to clear before opening a new activity.
        if (QDDrveSo.instance != null) { // the reader driver of an earlier session is let go first
            QDDrveSo.instance.onDestroy();
            until("reader driver released", () -> QDDrveSo.instance == null);
        }
        server.setKeys(serial, PUB, PRIV);
        Reader.setKeys(serial, PUB, PRIV);
        // Stores the serial under "usedElfin", so the plug-in finds a reader that was used before.
        DebugLog.putString(QDPayPluginApp.app, "usedElfin", serial);
        ContentValues cv = new ContentValues();
        cv.put("usereqno", serial);
        cv.put("publickey", PUB);
        cv.put("privatekey", PRIV);
        // The key row is keyed by the serial in the num_secret_key table.
        QDPayPluginApp.app.getDbAdapter().insertRow("num_secret_key", cv);
        Intent intent = new Intent().putExtra("request",
                new JSONObject().put("action", action).put("reqParam", reqParam.toString()).toString());
        activity = Robolectric.buildActivity(QDPayPluginActivity.class, intent).setup().get();
        // The reader is plugged in only after the activity is set up.
        Reader.plugIn(activity, serial, true);
    }

    void swipe(String card) throws Exception {
        until("reader waiting", Reader::isReading);
        // The suffix "=2912101" is added to the card number as the card data. Reader.swipe has up
        // to 5000 ms and must return true, or the test fails here.
        assertTrue(Reader.swipe(card + "=2912101", 5000));
    }

    /** Swipes the card and types the PIN on the PIN page. */
    void swipeAndPay(String card, String pin) throws Exception {
        swipe(card);
        until("PIN page", () -> activity.findViewById(R.id.btn_1) != null);
        for (char c : pin.toCharArray()) {
            // Each digit's button is found by reflection on the field R.id.btn_<digit>, so the PIN
            // may contain only digits that have such a field.
            activity.findViewById(R.id.class.getField("btn_" + c).getInt(null)).performClick();
        }
        // The OK button is found by its text in the decor view, not by an id.
        button(activity.getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
    }

    JSONObject hostResult() throws Exception {
        until("result to the host", activity::isFinishing);
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("response"));
    }

    Object top() {
        return activity.pageController.getPageStack().peek();
    }

    static View button(View v, String text) {
        // Searches depth first and returns the first Button whose text matches, in child order; it
        // returns null if there is none.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = button(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Each pair "@slot=hostKey" (or "@slot==value"): the request's slot holds the host's value. */
    static void assertSlots(JSONObject req, JSONObject host, String... pairs) throws Exception {
        for (String pair : pairs) {
            // The split limit of 2 keeps a second "=" in kv[1]. For example, "@订单类型==transfer"
            // gives kv[1] = "=transfer" and the expected value "transfer", while
            // "@appsign=appSign" expects host.get("appSign"), which throws if the host lacks that
            // key.
            String[] kv = pair.split("=", 2);
            String want = kv[1].startsWith("=") ? kv[1].substring(1) : host.get(kv[1]).toString();
            // A slot missing from the request reads as "". The failure message names the request
            // type and the slot.
            assertEquals(req.optString("type") + " " + kv[0], want, req.optString(kv[0]));
        }
    }

    /**
     * The slots both the transfer request and the repayment request must fill from the host
     * values.
     */
    static final String[] BANK_SLOTS = {"@appsign=appSign", "@订单号=appOrderid", "@附加信息=addInfo",
            "@商户编号=payeeNo", "@商户名称=payeeName", "@支付金额=payMoney", "@付款人手机号=payerPhone",
            "@收款人手机号=transferPayeePhone", "@收款人名称=transferPayeeName", "@收款人卡号=payeeCardno",
            "@收款卡名称=payeeBankname", "@付款人名称=payerName"};

    /** A transfer or repayment request with a different value for each host key. */
    static JSONObject bankRequest(String payeeCard) throws Exception {
        JSONObject p = new JSONObject();
        for (String k : new String[] {"appSign", "appOrderid", "addInfo", "payeeNo", "payeeName", "payeeSign",
                "payerPhone", "transferPayeePhone", "transferPayeeName", "payeeBankname", "payerName", "transferSpeed"}) {
            // Each value is the key plus "-v", so a slot filled from the wrong host key shows up
            // as a mismatch.
            p.put(k, k + "-v");
        }
        // transferMoney and payMoney differ on purpose. With a payer balance of 100.00, the payer
        // ends at 100.00 - 13.50 = 86.50 and the payee gains 12.50, so the tests can tell which
        // amount went where.
        return p.put("payeeCardno", payeeCard).put("transferMoney", 12.5).put("payMoney", 13.5);
    }

    static JSONObject queryRequest() throws Exception {
        return new JSONObject().put("appSign", "sign").put("appOrderid", "AO1").put("addInfo", "add")
                .put("payeeNo", "PN").put("payeeName", "PName").put("payeePhone", "138").put("payeeEmail", "e@x")
                .put("payeeSign", "PS");
    }

    @Test
    public void balanceQuery() throws Exception {
        server.addCard("6225880000101010", "123456", "321.50");
        JSONObject host = queryRequest();
        start("qd_query", host, "T6A0000101");
        swipeAndPay("6225880000101010", "123456");
        until("result page", () -> activity.findViewById(R.id.query_button1) != null);
        assertTrue(activity.findViewById(R.id.query_button1).isShown());
        activity.findViewById(R.id.query_button1).performClick();
        JSONObject r = hostResult();
        assertEquals("1", r.getString("rescode"));
        assertEquals("321.50", r.getString("cardbalance"));
        // Only the first six and last four digits of the card number are kept in the answer.
        assertEquals("622588******1010", r.getString("cardNo"));
        assertSlots(server.lastRequest("刷卡联网_查余额"), host, "@appsign=appSign", "@附加信息=addInfo",
                "@商户编号=payeeNo", "@商户名称=payeeName", "@商户访问凭证=payeeSign");
        // BalanceQueryTask's type and keys, copied as written there.
        assertSlots(server.lastRequest("\u67e5\u4f59\u989d"), host, "@appsign=appSign",
                "@\u8ba2\u5355\u53f7=appOrderid", "@\u9644\u52a0\u4fe1\u606f=addInfo",
                "@\u5546\u6237\u7f16\u53f7=payeeNo", "@\u5546\u6237\u540d\u79f0=payeeName",
                "@\u5546\u6237\u624b\u673a\u53f7=payeePhone", "@\u5546\u6237\u90ae\u7bb1=payeeEmail",
                "@\u5546\u6237\u8bbf\u95ee\u51ed\u8bc1=payeeSign");
    }

    @Test
    public void transferLeftInProgressIsQueriedUntilDone() throws Exception {
        server.addCard("6225880000202020", "123456", "100.00");
        server.addCard("6225880000202099", "654321", "0.00");
        JSONObject host = bankRequest("6225880000202099");
        // The server holds transfers back, so the app stops on the status page instead of a final
        // result.
        server.holdTransfers(true);
        start("qd_transferv2", host, "T6A0000202");
        swipeAndPay("6225880000202020", "123456");
        until("status page", () -> top() instanceof RepaymentQueryView);
        // Transfers are released before the query button is tapped, so the status query finds the
        // transfer finished.
        server.holdTransfers(false);
        activity.findViewById(R.id.transaction_button1).performClick();
        JSONObject r = hostResult();
        assertEquals("1", r.getString("rescode"));
        assertEquals("1", r.getString("sucflag"));
        assertEquals("成功", r.getString("resmsg"));
        assertEquals("12.50", r.getString("transfermoney"));
        assertEquals("payerName-v", r.getString("payername"));
        // Payer: 100.00 - payMoney 13.50 = 86.50; payee: 0.00 + transferMoney 12.50 = 12.50.
        assertEquals("86.50", server.balanceOf("6225880000202020"));
        assertEquals("12.50", server.balanceOf("6225880000202099"));
        assertSlots(server.lastRequest("刷卡联网_转账还款"), host, BANK_SLOTS);
        assertSlots(server.lastRequest("刷卡联网_转账还款"), host, "@商户签名=payeeSign", "@交易金额=transferMoney",
                "@到账速度标识=transferSpeed", "@订单类型==transfer");
        assertSlots(server.lastRequest("转账"), host, BANK_SLOTS);
        assertSlots(server.lastRequest("转账"), host, "@商户访问凭证=payeeSign", "@转账金额=transferMoney",
                "@到账速度标识=transferSpeed");
        // The status query carries the swiped card and the reader serial, neither of which comes
        // from the host.
        assertSlots(server.lastRequest("转账还款_查看状态"), host, "@appsign=appSign", "@卡号==6225880000202020",
                "@支付金额=payMoney", "@设备编号==T6A0000202");
    }

    @Test
    public void repayment() throws Exception {
        server.addCard("6225880000303030", "123456", "100.00");
        server.addCard("4392250000303099", "654321", "-50.00", "2", "模拟银行");
        JSONObject host = bankRequest("4392250000303099");
        start("qd_repaymentv2", host, "T6A0000303");
        swipeAndPay("6225880000303030", "123456");
        // Repayment answers the host straight away, without a result button being tapped.
        JSONObject r = hostResult();
        assertEquals("1", r.getString("rescode"));
        assertEquals("1", r.getString("sucflag"));
        assertEquals("qd_repaymentv2", r.getString("action"));
        assertEquals("86.50", server.balanceOf("6225880000303030"));
        // The credit card goes from -50.00 to -50.00 + 12.50 = -37.50, and the payer pays 13.50.
        assertEquals("-37.50", server.balanceOf("4392250000303099"));
        assertSlots(server.lastRequest("刷卡联网_转账还款"), host, BANK_SLOTS);
        assertSlots(server.lastRequest("刷卡联网_转账还款"), host, "@商户签名=payeeSign", "@交易金额=transferMoney",
                "@到账速度标识=transferSpeed", "@订单类型==payforcreditcard");
        assertSlots(server.lastRequest("还款"), host, BANK_SLOTS);
        assertSlots(server.lastRequest("还款"), host, "@商户访问凭证=payeeSign", "@还款金额=transferMoney");
    }

    @Test
    public void aYesNoQuestionOnCode2IsAnsweredBeforeThePinPage() throws Exception {
        server.addCard("6225880000404040", "123456", "10.00");
        // The server asks this card a question with type "2" before the PIN page.
        server.addQuestion("6225880000404040", "这张卡是您本人的吗？", "2");
        start("qd_query", queryRequest(), "T6A0000404");
        swipe("6225880000404040");
        // Waits for a showing dialog that has a confirm button, then taps it.
        CardFlow.showing("question", d -> d.findViewById(R.id.btn_confirm) != null).findViewById(R.id.btn_confirm).performClick();
        until("PIN page", () -> activity.findViewById(R.id.btn_1) != null);
        // Confirming is sent back as answer_data "1" on the next balance request.
        assertEquals("1", server.lastRequest("刷卡联网_查余额").getString("@answer_data"));
    }

    @Test
    public void aSingleQuestionSentAsAnObjectIsKeptForBalanceAndBankJobs() throws Exception {
        for (ResponseParser parser : new ResponseParser[] {new BalanceParser(), new CardRepayParser()}) {
            // problem_list is a single object here rather than an array, and both parsers must
            // turn it into a list whose item 0 is that question.
            parser.parse(new JSONObject("{结果:'2',problem_list:{problem_text:'这张卡是您本人的吗？',problem_type:'2'}}"));
            assertEquals(parser.getClass().getSimpleName(), "这张卡是您本人的吗？",
                    ((ProblemResult) parser.getResult()).getProblemList().getJSONObject(0).getString("problem_text"));
        }
    }

    @Test
    public void aDeclinedTransferOrBalanceQueryReportsFailureToTheHost() throws Exception {
        server.addCard("6225880000505050", "123456", "100.00");
        start("qd_transferv2", bankRequest("6225880000505099"), "T6A0000505");
        // A wrong PIN is refused, and the payer's balance must stay at 100.00.
        swipeAndPay("6225880000505050", "999999");
        until("failure page", () -> top() instanceof TransferRepaymentFailView);
        activity.findViewById(R.id.transaction_button1).performClick();
        JSONObject r = hostResult();
        assertEquals("-1", r.getString("rescode"));
        assertEquals("密码错误", r.getString("resmsg"));
        assertEquals("100.00", server.balanceOf("6225880000505050"));

        // A second start in the same test; start first releases the reader driver left by the
        // transfer.
        start("qd_query", queryRequest(), "T6A0000505");
        swipeAndPay("6225880000505050", "999999");
        until("result page", () -> activity.findViewById(R.id.query_button1) != null);
        assertTrue(activity.findViewById(R.id.query_button1).isShown());
        activity.findViewById(R.id.query_button1).performClick();
        r = hostResult();
        assertEquals("-1", r.getString("rescode"));
        // A failed query answers with an empty cardbalance, not a missing key.
        assertEquals("", r.getString("cardbalance"));
    }

    @Test
    public void backOnTheSwipePageCancelsEachJob() throws Exception {
        for (String action : new String[] {"qd_query", "qd_transferv2", "qd_repaymentv2"}) {
            // All three actions reuse one serial, and start releases the previous driver each
            // time.
            start(action, action.equals("qd_query") ? queryRequest() : bankRequest("6225880000606099"), "T6A0000606");
            until("reader waiting", Reader::isReading);
            // Back is pressed while the reader is still waiting for a card; each action answers
            // rescode "0" and repeats its own action name.
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            JSONObject r = hostResult();
            assertEquals(action, "0", r.getString("rescode"));
            assertEquals(action, r.getString("action"));
        }
    }
}
