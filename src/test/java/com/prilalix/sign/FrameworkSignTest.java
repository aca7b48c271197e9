/*
 * Drives the signature screen in Robolectric. PayRun draws strokes and the confirm button is
 * pressed, then the test checks the result handed back to the caller. With nothing drawn, it
 * checks the prompt dialog instead. Each test gets a fresh activity from the field initializer.
 */
package com.prilalix.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import com.prilalix.qdpayplugin.PayRun;
import com.prilalix.xqd.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FrameworkSignTest {

    /**
     * The activity is built with an explicit intent and fully set up, so the layout and its
     * buttons exist before any test clicks them. JUnit makes a new test instance, and so a new
     * activity, for every test.
     */
    private final FrameworkSignActivity sign = Robolectric.buildActivity(FrameworkSignActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), FrameworkSignActivity.class)).setup().get();

    @Test
    public void signatureIsAnsweredToTheCaller() throws Exception {
        PayRun.draw(sign);
        // Deleting between two drawings means only the second stroke should survive: both expected
        // data strings below hold a single stroke's points.
        sign.findViewById(R.id.paylugin_sign_del_button).performClick();
        PayRun.draw(sign);
        sign.findViewById(R.id.paylugin_sign_ok_button).performClick();
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        Intent result = shadowOf(sign).getResultIntent();
        JSONObject user = new JSONObject(result.getStringExtra("usersignature"));
        assertEquals("10,10,50,40,60,40,-1,0,-1,-1", user.getString("finalSignData"));
        assertEquals("[[10,10,50,40,60,40,-1,0,-1,-1]]", user.getString("cleanedSignData"));
        // The image comes back as Base64 text of an encoded bitmap. Decoding it checks only its
        // size, not its pixels.
        byte[] png = Base64.decode(result.getStringExtra("baseimg"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals("440x240", image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void confirmWithNothingSignedAsksForASignature() {
        sign.findViewById(R.id.paylugin_sign_ok_button).performClick();
        // The dialog is shown through posted work, so the main looper must run before the dialog
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先签名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The prompt leaves the screen open.
        assertFalse(sign.isFinishing());
    }
}
