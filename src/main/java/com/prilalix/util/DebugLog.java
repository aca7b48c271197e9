/*
 * Static helpers with no shared state besides the URL fields. The log writes to Logcat, and every
 * get and put goes to one private SharedPreferences file, with each put committed at once. The
 * device getters turn a failure into an empty string rather than throwing. The dialog methods pass
 * through to DialogUtil.
 */
package com.prilalix.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.prilalix.loc.QDlocation;
import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's shared helpers: the log, the one preference store, device facts, files, and the
 * middleware address.
 */
public class DebugLog {

    /**
     * Tag of the one-argument log.
     */
    private static final String TAG = "qdpay";
    /**
     * Name of the one preference file that every get and put here uses, so PublicPayService's kept
     * replies live in it too.
     */
    private static final String PREFS = "qd_prefs";

    /**
     * The middleware address, one value under the three names the callers use. It is read from
     * the system property xqd.server, so a run can point the app at another server.
     */
    public static String baseUrl = System.getProperty("xqd.server",
            "https://payment-center.example/api/entry.php");
    /**
     * Copied at class load, so assigning baseUrl later leaves this field and SERVER_URL unchanged.
     */
    public static String serverUrl = baseUrl;
    public static String SERVER_URL = baseUrl;
    /** The MPOS update server (check, report); the system property xqd.update points both elsewhere. */
    public static String updateUrl = System.getProperty("xqd.update", "http://update.example/entry.php");
    public static String updateReportUrl = System.getProperty("xqd.update", "https://update.mpos.example/entry.php");

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.d.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk before returning, unlike apply, so on the main thread each put
        // blocks for the write.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInteger(Context context, String key, int def) {
        // Only for keys stored as int. SharedPreferences throws ClassCastException when the key
        // holds another type, such as a long written by putLong.
        return prefs(context).getInt(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * The @位置信息 value: "longitude,latitude" of QDlocation's last fix (type 61, 65, 66 or
     * 161), or "" when there is none.
     */
    public static String getLocation(Context context) {
        BDLocation loc = QDlocation.getInstance().getBDLocation();
        // With no fix yet, type becomes 0, which matches none of the accepted types, so loc is
        // never read while it is null.
        int type = loc == null ? 0 : loc.getLocType();
        if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeCacheLocation
                || type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeNetWorkLocation) {
            // Longitude comes first, e.g. "120.5,30.25".
            return loc.getLongitude() + "," + loc.getLatitude();
        }
        return "";
    }

    /** The phone's model and Android version. */
    public static String[] getPhoneModelAndVersion() {
        return new String[] { Build.MODEL, Build.VERSION.RELEASE };
    }

    /** The kernel version from /proc/version, or "" when it can't be read. */
    public static String getKernelVersion(Context context) {
        try {
            // Reads only the first line. Its third space-separated word is the version, so "Linux
            // version 4.14.1 ..." gives "4.14.1". A line with fewer words is returned whole.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"));
            String line = reader.readLine();
            reader.close();
            String[] parts = line.split(" ");
            return parts.length > 2 ? parts[2] : line;
        } catch (Exception e) {
            // Any failure, a missing file or an empty one that leaves line null included, falls
            // back to the os.version property, or "" when that is unset.
            return System.getProperty("os.version", "");
        }
    }

    /** The active network's type name (WIFI, MOBILE ...), or "" with no network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getImsi(Context context) {
        // Without the phone-state permission getSubscriberId throws SecurityException; the catch
        // turns that, like a missing service, into "".
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBluetoothMac(Context context) {
        try {
            // Null on a device without Bluetooth, which gives "".
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? "" : adapter.getAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiMac(Context context) {
        try {
            // Asked through the application context, so the WifiManager holds no activity.
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** The phone's IMEI, else its WIFI MAC (PayPluginHelper.getDeviceId's order). */
    public static String getMobileDeviceId(Context context) {
        String id = "";
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        // Both null and "" count as no IMEI, e.g. on a device without telephony, and fall back to
        // the WIFI MAC. A thrown exception leaves id as "" and does the same.
        return id == null || "".equals(id) ? getWifiMac(context) : id;
    }

    /** PayPluginHelper.buildDeviceInfo's fields that need no Activity (no screen size). */
    public static String getDeviceInfo(Context context) {
        // Fields are name=value pairs split by "|". A failed getter leaves its value empty, as in
        // "imsi=|blue_mac=...".
        return "model=" + Build.MODEL + "|device=" + Build.DEVICE + "|imsi=" + getImsi(context)
                + "|blue_mac=" + getBluetoothMac(context) + "|wifi_mac=" + getWifiMac(context);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit, so a leading +86 or a space makes it fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Depth first: children are deleted before their folder, because File.delete only removes an
     * empty folder. For a plain file listFiles is null, so only the file itself is deleted.
     */
    public static void deleteFolder(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(Context context, String path) {
        // The context is not used. The result of delete is ignored, so a missing file goes
        // unreported.
        new File(path).delete();
    }

    /** The app's folder on external storage, or its files folder when there is none. */
    public static String getStoragePath(Context context) {
        // Null when external storage is not mounted.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Makes sure the folder exists before its path is handed out; the false returned when it
        // already exists is ignored.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The stream's bytes as Base64 text (the signature image sent as baseimg). */
    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads 1024 bytes at a time until -1 marks the end, then closes the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The values joined by commas: {1,2,3} gives "1,2,3". */
    public static String arrayToString(int[] values) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "".
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** An OK/cancel dialog: OK calls listener.onConfirm, cancel calls onCancel. */
    public static void showDialog(Activity activity, String title, String message, String ok,
            String cancel, CancelableCallback listener) {
        // Method references adapt the callback's onConfirm and onCancel to ActionListener. The
        // dialog is not cancelable, so only its buttons close it.
        DialogUtil.builder(activity, title, message, ok, cancel, listener::onConfirm,
                listener::onCancel).setCancelable(false).show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message,
            String ok, String cancel, CancelableCallback listener) {
        showDialog(activity, title, message, ok, cancel, listener);
    }

    /** The app's config value of that name: its string resource, or "" when there is none. */
    public static String getConfig(String name, Context context) {
        // Looks the name up among the package's string resources at run time; getIdentifier
        // returns 0 when no resource has that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
