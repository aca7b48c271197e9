/*
 * Tests the QR-code payment path. scanQrCode starts a run with showWeiXin set, opens the QR page,
 * decodes the drawn bitmap with ZXing as the customer's phone would, and waits until the plug-in
 * has queried the stub order once. One test then pays the order through QrRoutes and checks the
 * success page and the host's reply; the other goes back and checks that the polling thread stops.
 * Each test gets its own PayRun, finished afterwards.
 */
package com.prilalix.qdpayplugin;

import static com.prilalix.CardFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilalix.qdpayplugin.ui.view.PaymentView;
import com.prilalix.qdpayplugin.ui.view.WeixinPayView;
import com.prilalix.qdpayplugin.ui.view.transferview.WeixinSuccessView;
import com.prilalix.xqd.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.QrRoutes;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayTest {

    PayRun run;

    @Before
    public void setUp() {
        run = new PayRun();
    }

    @After
    public void tearDown() {
        run.finish();
    }

    /** Opens the QR page from the swipe page and reads the code it draws, as the customer's phone would. */
    private String scanQrCode() throws Exception {
        run.start("flag:1,showWeiXin:'1'");
        run.click("扫码支付");
        assertTrue(run.top() instanceof WeixinPayView);
        View page = run.top().getContentView();
        // The progress bar goes away once the code image is set; reading earlier would find no
        // bitmap.
        until("the QR code", () -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.code_ImageView)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] px = new int[w * h];
        code.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Pixels with alpha 0 become opaque white; RGBLuminanceSource uses only the colour
            // bits, so a transparent background would read as dark and the code would not decode.
            px[i] = px[i] >>> 24 == 0 ? 0xffffffff : px[i];
        }
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        // One status query proves the polling has started, which backStopsThePolling needs before
        // it looks for the thread.
        until("the first status query", () -> Integer.parseInt(QrRoutes.qrOrder(run.server, url).get("queries")) > 0);
        return url;
    }

    @Test
    public void qrOrderIsPolledUntilTheCustomerPays() throws Exception {
        String url = scanQrCode();
        Map<String, String> order = QrRoutes.qrOrder(run.server, url);
        // The server's order carries the host's payeeNo and payeeSign and the amount with two
        // decimals.
        assertEquals("M01 TOKEN 12.50", order.get("merchantNo") + " " + order.get("token") + " " + order.get("amount"));
        assertTrue(QrRoutes.payQrOrder(run.server, url, "谢谢惠顾"));
        until("the success page", () -> run.top() instanceof WeixinSuccessView);
        assertNotNull(PayRun.find(run.top().getContentView(), "谢谢惠顾"));
        run.click("完成");
        JSONObject result = run.hostResult();
        // The reply's apporderid is the QR order's orderNo, and payMoney echoes the request's
        // 12.5.
        assertEquals("1 12.5 " + order.get("orderNo"),
                result.getInt("rescode") + " " + result.getString("payMoney") + " " + result.getString("apporderid"));
    }

    @Test
    public void backStopsThePolling() throws Exception {
        String url = scanQrCode();
        Thread poller = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Keeps the last live thread whose class is named PollThread.
            poller = t.getClass().getSimpleName().equals("PollThread") ? t : poller;
        }
        run.activity.getCurrentPage().pageController.getTitleButton().performClick();
        assertTrue(run.top() instanceof PaymentView);
        // Waits up to 8 seconds for the thread to end after going back.
        poller.join(8000);
        assertFalse(poller.isAlive());
        // queries still at 1 shows no status query was sent after going back.
        assertEquals("1", QrRoutes.qrOrder(run.server, url).get("queries"));
    }
}
