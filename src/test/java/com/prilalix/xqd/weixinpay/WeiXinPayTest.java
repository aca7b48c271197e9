/*
 * Tests WeChat code payment. The page call opens the keypad, and OK starts the capture screen,
 * where a camera frame carrying a QR code is decoded. WeiXinPayResultActivity then charges the
 * code and polls BillRoutes until its status title shows the outcome. The state the server holds
 * for each code decides what polling sees: '1' gives 交易成功, '-1' gives 交易失败 with 顾客拒绝付款, and the
 * main test moves its code from '0' to '1' only after the order is placed. Results go back
 * innermost first through PageRun.answer.
 */
package com.prilalix.xqd.weixinpay;

import com.prilalix.CardFlow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalix.TestServer;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.PageRun;
import com.prilalix.xqd.R;
import com.prilalix.xqd.orderpayment.OrderPaymentActivity;
import com.prilalix.xqd.weixinpay.activity.QDBrowserActivity;
import com.prilalix.xqd.weixinpay.activity.WeiXinPayCaptureActivity;
import com.prilalix.xqd.weixinpay.activity.WeiXinPayResultActivity;
import com.prilalix.xqd.weixinpay.camera.CameraManager;

import java.util.Arrays;

import org.apache.cordova.api.CallbackContext.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.BillRoutes;

@RunWith(RobolectricTestRunner.class)
public class WeiXinPayTest {

    /**
     * SHOP goes to the page call quoted as one string, and to the result screen as requestStr.
     */
    private static final String SHOP = "{\"appSign\":\"S1\",\"payeeNo\":\"M1\",\"payeeName\":\"小店\",\"payeeSign\":\"T1\"}";
    private final BillRoutes server = BillRoutes.of(TestServer.get());

    /** An NV21 preview frame of the camera's size showing a QR code of the text. */
    private static byte[] frameWithQrCode(Camera.Size size, String text) throws Exception {
        // NV21 puts a full-size Y plane first and interleaved chroma at half resolution after it,
        // so the buffer is width*height*3/2 bytes. Y is filled with 255 (white) and chroma with
        // 128 (no colour).
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // The 300x300 code is drawn black (Y 0) with its corner at x 170, y 90. For a 640x480
        // preview, code pixel (0,0) lands at 90*640+170 = 57770. The preview must be at least 470
        // wide and 390 high to hold the code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) frame[(y + 90) * size.width + x + 170] = 0;
            }
        }
        return frame;
    }

    private static String status(WeiXinPayResultActivity result) {
        return ((TextView) result.findViewById(R.id.tv_status_title)).getText().toString();
    }

    /**
     * Opens the result screen directly for a 0.50 charge of the given code, skipping the keypad
     * and capture.
     */
    private static WeiXinPayResultActivity payWithCode(String code) {
        return Robolectric.buildActivity(WeiXinPayResultActivity.class, new Intent().putExtra("amount", "0.50")
                .putExtra("weiXinCode", code).putExtra("requestStr", SHOP)).setup().get();
    }

    @Test
    public void theCustomersCodeIsScannedChargedPolledAndThePaidOrderReachesThePage() throws Exception {
        server.setWeChatCode("130000000000000001", "0");
        PageRun run = new PageRun().call("WeiXinPayPlugin", "weixinpay", "[" + JSONObject.quote(SHOP) + "]");
        Intent toKeypad = PageRun.started(run.main);
        OrderPaymentActivity keypad = Robolectric.buildActivity(OrderPaymentActivity.class, toKeypad).setup().get();
        // Dot then 5 types .5, which the server's order records as 0.50.
        for (int key : new int[] {R.id.xqd_activity_order_payment_btn_dot, R.id.xqd_activity_order_payment_btn_5,
                R.id.xqd_activity_order_payment_btn_ok}) {
            keypad.findViewById(key).performClick();
        }

        Intent toCapture = PageRun.started(keypad);
        ActivityController<WeiXinPayCaptureActivity> scan = Robolectric.buildActivity(WeiXinPayCaptureActivity.class, toCapture).setup();
        WeiXinPayCaptureActivity capture = scan.get();
        // Called by hand because no real surface is created; afterwards CameraManager holds a
        // camera whose preview callback can be fed.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        // The camera is read from CameraManager's private field to reach its shadow.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        // The frame is sized from the preview size the camera reports, so its planes match what
        // the decoder reads.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera.getParameters().getPreviewSize(), "130000000000000001"));
        CardFlow.until(capture::isFinishing);
        scan.pause().stop().destroy();                              // closes the camera
        PageRun.answer(keypad, toCapture, capture);

        Intent toResult = PageRun.started(keypad);
        WeiXinPayResultActivity result = Robolectric.buildActivity(WeiXinPayResultActivity.class, toResult).setup().get();
        // The code turns to 1 only after the order reaches the server, so the screen must keep
        // polling to see it succeed.
        CardFlow.until(() -> !server.wechatOrders().isEmpty());
        server.setWeChatCode("130000000000000001", "1");           // the customer confirms on the phone
        CardFlow.until(() -> "交易成功".equals(status(result)));
        assertEquals("0.50", server.wechatOrders().get(0).get("amount"));

        result.findViewById(R.id.nav_btn_back).performClick();
        PageRun.answer(keypad, toResult, result);
        PageRun.answer(run.main, toKeypad, keypad);
        assertEquals(Status.OK, run.page.getStatus());
        assertEquals("1", ((JSONObject) run.page.getPayload()).getString("rescode"));
    }

    @Test
    public void aDeclinedCodeFailsAndALostReplyIsUnknownUntilRefreshed() throws Exception {
        server.setWeChatCode("130000000000000002", "-1");
        WeiXinPayResultActivity declined = payWithCode("130000000000000002");
        CardFlow.until(() -> "交易失败".equals(status(declined)));
        assertEquals("顾客拒绝付款", ((TextView) declined.findViewById(R.id.tv_pay_fail)).getText().toString());

        // This local String hides the BillRoutes field of the same name for the rest of the
        // method.
        String server = DebugLog.serverUrl;
        DebugLog.serverUrl = PageRun.deadAddress();
        WeiXinPayResultActivity lost;
        try {
            // With no reply to the charge, the screen shows 交易未知; serverUrl is restored before the
            // refresh.
            lost = payWithCode("130000000000000003");
            CardFlow.until(() -> "交易未知".equals(status(lost)));
        } finally {
            DebugLog.serverUrl = server;
        }
        // No state was set for this code, so the live server's answer turns the status to 交易失败,
        // and going back returns rescode -3.
        lost.findViewById(R.id.btn_complete).performClick();        // 手动刷新: the server never saw it
        CardFlow.until(() -> "交易失败".equals(status(lost)));
        lost.findViewById(R.id.nav_btn_back).performClick();
        assertEquals("-3", new JSONObject(shadowOf(lost).getResultIntent().getStringExtra("response")).getString("rescode"));
    }

    @Test
    public void theHelpMarkShowsTheExplanationPage() {
        WeiXinPayCaptureActivity capture = Robolectric.buildActivity(WeiXinPayCaptureActivity.class,
                new Intent().putExtra("amount", "1.00").putExtra("name", "小店")).setup().get();
        // The help mark starts QDBrowserActivity, which loads the bundled weixinExplain page from
        // the app's assets.
        capture.findViewById(R.id.iv_ask).performClick();
        QDBrowserActivity browser = Robolectric.buildActivity(QDBrowserActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/www/view/account/weixinExplain.html",
                shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl());
    }
}
