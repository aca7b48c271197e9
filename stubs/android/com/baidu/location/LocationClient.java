// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (SDK not on Maven
// Central): reports Android's last known location (GPS, then network) to its listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * From start to stop it hands a result to each listener on the main thread, at once and then
 * every scanSpan ms (scanSpan of 1000 or more): the last known GPS fix (TypeGpsLocation), else
 * the network one (TypeNetWorkLocation), else a result of type TypeCriteriaException. The
 * coordinates are Android's as they are (no bd09ll conversion).
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    /**
     * Reads only the fix Android has already cached and never asks for a new one, unlike the Baidu
     * SDK, which locates by itself; with no cached fix, or no location permission, every result is
     * TypeCriteriaException.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        if (lm != null) {
            if (option.openGps) {
                fix = lastKnown(lm, LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
            }
            if (fix == null) {
                fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        }
        if (fix == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            result.setTime(format(System.currentTimeMillis()));
            return result;
        }
        result.setLocType(type);
        result.setTime(format(fix.getTime()));
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        result.setRadius(fix.getAccuracy());
        result.setSpeed(fix.getSpeed() * 3.6f);
        result.setAltitude(fix.getAltitude());
        result.setDirection(fix.getBearing());
        if (fix.getExtras() != null) {
            result.setSatelliteNumber(fix.getExtras().getInt("satellites", 0));
        }
        return result;
    }

    private Location lastKnown(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no such provider on this device.
            return null;
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
