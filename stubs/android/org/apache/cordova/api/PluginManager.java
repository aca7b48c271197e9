// Stand-in for Apache Cordova 2.x org.apache.cordova.api.PluginManager (not on Maven Central):
// reads the service map from res/xml/config.xml and runs the page's calls on the plug-ins.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Makes one instance of each plug-in listed in config.xml
 * (&lt;plugins&gt;&lt;plugin name="Service" value="full.class.Name"/&gt;&lt;/plugins&gt;), keeps it
 * for the life of the host and hands it the page's calls.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaInterface ctx;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaInterface ctx) {
        this.ctx = ctx;
        // Every listed plug-in is created and initialized here at start-up, unlike Cordova, which
        // creates a plug-in on its first call unless config.xml marks it onload.
        loadPlugins();
    }

    /** Reads config.xml; a class that can't be loaded or made is logged and skipped. */
    private void loadPlugins() {
        Activity activity = ctx.getActivity();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG && "plugin".equals(xml.getName())) {
                    addPlugin(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml could not be read", e);
        } finally {
            xml.close();
        }
    }

    private void addPlugin(String service, String className) {
        try {
            CordovaPlugin plugin = (CordovaPlugin) Class.forName(className)
                    .getDeclaredConstructor().newInstance();
            plugin.initialize(ctx);
            plugins.put(service, plugin);
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "plug-in " + service + " (" + className + ") not loaded: " + e);
        }
    }

    /**
     * Runs one call from the page: service as named in config.xml, action, the arguments as a
     * JSON array text. An unknown service answers "class not found", an action the plug-in does
     * not know "invalid action", and bad JSON "JSON error".
     */
    public void exec(String service, String action, String rawArgs, CallbackContext callbackContext) {
        // Failures come back through error() with a plain string, unlike Cordova, whose exec
        // answers with the distinct statuses CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION and
        // JSON_EXCEPTION.
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.error("class not found");
            return;
        }
        try {
            JSONArray args = new JSONArray(rawArgs);
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.error("invalid action");
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON error in " + service + "." + action, e);
            callbackContext.error("JSON error");
        }
    }
}
