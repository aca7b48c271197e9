/*
 * Drives the card-payment plug-in end to end under Robolectric and checks both what the host
 * receives and what the stub server records. Each test gets a fresh PayRun, which seeds the server
 * with a card holding 500.00 and with the reader's keys, then starts the plug-in activity with a
 * qd_pay request. The tests then swipe, answer dialogs, key a PIN and sign, and finally read the
 * JSON reply handed back to the host together with the server's order and card balance. setUp and
 * tearDown pair every run with finish, so no reader driver from one test keeps reading into the
 * next. Pages and dialogs raised by background work are awaited with CardFlow.until.
 */
package com.prilalix.qdpayplugin;

import static com.prilalix.qdpayplugin.PayRun.CARD;
import static com.prilalix.CardFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.prilalix.CardFlow;
import com.prilalix.adx.Reader;
import com.prilalix.qdpayplugin.problem.ProblemParser;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.ui.view.PasswordView;
import com.prilalix.qdpayplugin.ui.view.PaymentView;
import com.prilalix.qdpayplugin.ui.view.PhoneNumberView;
import com.prilalix.qdpayplugin.ui.view.transferview.PaymentFailView;
import com.prilalix.qdpayplugin.ui.view.transferview.TransactionSuccessView;
import com.prilalix.qdpayplugin.ui.view.transferview.PaymentQueryView;
import com.prilalix.xqd.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    /**
     * Replaced before each test, so no page, reader or server setting made by one test's start
     * carries into another.
     */
    PayRun run;

    @Before
    public void setUp() {
        run = new PayRun();
    }

    @After
    public void tearDown() {
        // finish stops the driver and takes the reader out; without it a reading thread could
        // outlive the test.
        run.finish();
    }

    /** Swipes and waits for the PIN page, then keys the PIN and confirms. */
    private void payWithPin(String pin) throws Exception {
        run.swipe();
        // The PIN page comes only after the swipe's reader and server round trip ends, so it is
        // polled for rather than checked at once.
        until("the PIN page", () -> run.top() instanceof PasswordView);
        run.type(pin);
        run.click("确定");
    }

    private static AlertDialog alert(String what) throws Exception {
        // ProgressDialog extends AlertDialog, so it is excluded by name; otherwise a busy spinner
        // shown while the server is asked could be taken for the notice.
        return (AlertDialog) CardFlow.showing(what, d -> d instanceof AlertDialog && !(d instanceof ProgressDialog));
    }

    private static Dialog question() throws Exception {
        // Any showing dialog that is not an AlertDialog counts: the yes/no question is a plain
        // Dialog, found by its dialog_message_textView and its btn_confirm and btn_cancel views.
        return CardFlow.showing("the yes/no question", d -> !(d instanceof AlertDialog));
    }

    @Test
    public void swipeAnswersTheServersQuestionsAndOpensThePinPage() throws Exception {
        // Two questions are queued for the card: the one of type "1" comes back as an AlertDialog
        // notice and the one of type "2" as the yes/no dialog, and the asserts below expect them
        // in that order.
        run.server.addQuestion(CARD, "请核对金额", "1");
        run.server.addQuestion(CARD, "是否本人持卡", "2");
        run.start("flag:1");
        // Payee name, amount and app order id all come from the request PayRun.start builds;
        // payMoney 12.5 is shown with two decimals and the unit as "12.50 元".
        for (String shown : new String[] {"Shop", "12.50 元", "A100"}) {
            assertNotNull(shown, PayRun.find(run.top().getContentView(), shown));
        }
        run.swipe();
        AlertDialog notice = alert("the notice");
        assertEquals("请核对金额", shadowOf(notice).getMessage().toString());
        // Confirming the notice is what brings up the second question, which question() then waits
        // for.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog ask = question();
        assertEquals("是否本人持卡", ((TextView) ask.findViewById(R.id.dialog_message_textView)).getText().toString());
        ask.findViewById(R.id.btn_confirm).performClick();
        // The server takes the re-sent check only with the right answer_data.
        until("the PIN page", () -> run.top() instanceof PasswordView);
    }

    @Test
    public void aSingleQuestionSentAsAnObjectIsKept() throws Exception {
        ProblemParser parser = new ProblemParser();
        // problem_list is sent as one object rather than an array; the parser must still give
        // getProblemList an array whose element 0 is that object.
        parser.parse(new JSONObject("{结果:'2',problem_list:{problem_text:'是否本人持卡',problem_type:'2'}}"));
        assertEquals("是否本人持卡",
                ((ProblemResult) parser.getResult()).getProblemList().getJSONObject(0).getString("problem_text"));
    }

    @Test
    public void amountAndPayeeHiddenByAnUnansweredCallShowOnTheNext() throws Exception {
        run.start("flag:12");
        // find skips views that are not visible, so null here means the amount is hidden or absent
        // on the first page of this call.
        assertNull(PayRun.find(run.top().getContentView(), "12.50 元"));
        run.finish(); // the host drops this call, so no answer resets the plug-in
        // A later call with flag:0 must show payee and amount again, so nothing hidden by the
        // dropped call may linger in the plug-in.
        run.start("flag:0");
        for (String shown : new String[] {"Shop", "12.50 元"}) {
            assertNotNull(shown, PayRun.find(run.top().getContentView(), shown));
        }
    }

    @Test
    public void refusingTheQuestionWaitsForACardAgainAndBackCancels() throws Exception {
        run.server.addQuestion(CARD, "是否本人持卡", "2");
        run.start("flag:1").swipe();
        // Cancelling the question does not end the payment: the reader is set waiting for a card
        // again and the swipe page stays on top.
        question().findViewById(R.id.btn_cancel).performClick();
        until("the reader to wait for a card again", Reader::isReading);
        assertTrue(run.top() instanceof PaymentView);
        // The title button acts as back; from the swipe page it ends the call with rescode 0, a
        // zero payMoney and an empty apporderid.
        run.activity.getCurrentPage().pageController.getTitleButton().performClick();
        assertEquals("{\"rescode\":0,\"resmsg\":\"取消\",\"payMoney\":\"0\",\"apporderid\":\"\",\"action\":\"qd_pay\"}",
                run.hostResult().toString());
    }

    @Test
    public void pinPaysAndTheSignedReceiptReachesTheHost() throws Exception {
        run.start("flag:1");
        payWithPin("123456");
        until("the receipt", () -> run.top() instanceof TransactionSuccessView);
        // The receipt masks the card number to its first six and last four digits:
        // 6225880000005678 shows as 622588******5678.
        assertNotNull(PayRun.find(run.top().getContentView(), "622588******5678"));
        run.click("签名");
        run.signOnSignScreen();
        // The app's client order number is saved, replaced for the first upload, then restored so
        // the second upload of the same signature is accepted.
        String clientOrderNo = QDPayPluginApp.app.getGuid();
        QDPayPluginApp.app.setGuid("A0"); // an order the server doesn't know: the upload is refused
        run.click("完成");
        alert("the refusal").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal is confirmed, the receipt must still offer an enabled re-sign button.
        assertTrue(PayRun.find(run.top().getContentView(), "重新签名").isEnabled());
        QDPayPluginApp.app.setGuid(clientOrderNo);
        run.click("完成");
        JSONObject result = run.hostResult();
        // apporderid is read back from the result because the server assigns it during the
        // payment; everything else is fixed, with payMoney echoed as 12.5.
        assertEquals("{\"rescode\":1,\"resmsg\":\"成功\",\"payMoney\":\"12.5\",\"apporderid\":\""
                + result.getString("apporderid") + "\",\"action\":\"qd_pay\"}", result.toString());
        Map<String, String> order = run.server.order(result.getString("apporderid"));
        // 500.00 less 12.50 leaves 487.50 on the card.
        assertEquals("487.50", run.server.balanceOf(CARD));
        // The host's payeeNo, payeeName and payeeSign reach the server in their slots.
        assertEquals("M01 Shop TOKEN note", order.get("merchantNo") + " " + order.get("merchantName") + " "
                + order.get("merchantToken") + " " + order.get("remark"));
        // The uploaded signature carries the stroke from PayRun.draw as its three points 10,10
        // 50,40 60,40 followed by -1,0,-1,-1.
        assertTrue(order.get("signature").contains("\"finalSignData\":\"[10,10,50,40,60,40,-1,0,-1,-1]\""));
    }

    @Test
    public void shortPinIsRefusedAndAWrongOneFails() throws Exception {
        run.start("flag:1");
        // Five digits is below the rule in the alert, so the PIN is refused on the device before
        // anything is paid.
        payWithPin("12345");
        AlertDialog refused = alert("the PIN rule");
        assertEquals("请输入6-12位银行卡密码", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The typed digits stay after the alert, so one more 0 makes 123450: six digits, the right
        // length, but not the card's PIN, and the payment fails.
        run.type("0");
        run.click("确定");
        until("the failure page", () -> run.top() instanceof PaymentFailView);
        assertNotNull(PayRun.find(run.top().getContentView(), "密码错误"));
        run.activity.getCurrentPage().pageController.getTitleButton().performClick();
        assertEquals("{\"rescode\":-1,\"resmsg\":\"密码错误\",\"payMoney\":\"0\",\"apporderid\":\"\",\"action\":\"qd_pay\"}",
                run.hostResult().toString());
        // A failed payment leaves the card at its seeded 500.00.
        assertEquals("500.00", run.server.balanceOf(CARD));
    }

    @Test
    public void pendingPaymentIsQueriedUntilTheBankAnswers() throws Exception {
        // With payments held the server keeps the payment pending, so the flow lands on the query
        // page and the balance does not move yet.
        run.server.holdPayments(true);
        run.start("flag:1");
        payWithPin("123456");
        until("the pending page", () -> run.top() instanceof PaymentQueryView);
        assertEquals("500.00", run.server.balanceOf(CARD));
        run.server.holdPayments(false);
        // Only after the hold is lifted does asking for the result complete the payment and show
        // the receipt.
        run.click("查询交易结果");
        until("the receipt", () -> run.top() instanceof TransactionSuccessView);
        assertNotNull(PayRun.find(run.top().getContentView(), "12.50 元"));
        assertNotNull(PayRun.find(run.top().getContentView(), "note")); // the order's remark
        assertEquals("487.50", run.server.balanceOf(CARD));
    }

    @Test
    public void receiptPhoneIsStoredWhileThePendingOrderIsPolled() throws Exception {
        run.server.holdPayments(true);
        run.start("flag:0");
        payWithPin("123456");
        until("the phone page", () -> run.top() instanceof PhoneNumberView);
        // The client order number is kept now because it is the only key by which orderByClientNo
        // finds this order at the end.
        String clientOrderNo = QDPayPluginApp.app.getGuid();
        run.type("13800138000");
        run.click("确定");
        // Payments are released only after the phone is sent, so the phone is stored while the
        // order is still pending and being polled.
        run.server.holdPayments(false);
        // The sign screen is a separate activity the plug-in starts; its start intent must exist
        // before signOnSignScreen takes it.
        until("the sign screen", () -> shadowOf(run.activity).peekNextStartedActivity() != null);
        run.signOnSignScreen();
        until("the signed receipt", () -> run.top() instanceof TransactionSuccessView);
        assertNotNull(PayRun.find(run.top().getContentView(), "note"));
        run.click("签名确认无误");
        assertEquals(1, run.hostResult().getInt("rescode"));
        Map<String, String> order = run.server.orderByClientNo(clientOrderNo);
        // Status 1 together with the typed phone shows the polled order finished and kept the
        // receipt phone.
        assertEquals("1 13800138000", order.get("status") + " " + order.get("receiptPhone"));
    }
}
