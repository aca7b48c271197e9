/*
 * Runs three steps before the base onCreate: it opens and releases the camera, stores true under
 * the key named by R.string.location_is_promt, and starts HeadsetPlugService.
 */
package com.prilalix.xqd;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.prilalix.framework.FrameworkActivity;
import com.prilalix.util.DebugLog;

public class MainActivity extends FrameworkActivity {

    /**
     * @see Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any failure to open the camera is printed and ignored, so startup continues.
            android.hardware.Camera camera = android.hardware.Camera.open();
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		DebugLog.putBoolean(this, getString(R.string.location_is_promt), true);
        startService(new Intent(this, HeadsetPlugService.class));
        super.onCreate(savedInstanceState);
    }
}
