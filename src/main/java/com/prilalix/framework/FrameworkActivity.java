/*
 * Shows the app's page in a WebView with JavaScript on, and acts as the CordovaInterface its
 * plug-ins use. onCreate builds the PluginManager before it loads the page. The
 * startActivityForResult overload records which plug-in asked, so onActivityResult can hand the
 * result back to it.
 */
package com.prilalix.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginManager;

/**
 * The app's Cordova 2.x host: shows www/index.html in a WebView, keeps the plug-ins listed in
 * res/xml/config.xml and hands each activity result to the plug-in that started the activity.
 */
public class FrameworkActivity extends Activity implements CordovaInterface {

    protected WebView appView;
    protected PluginManager pluginManager;
    // The plug-in that gets the next activity result.
    private CordovaPlugin activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        setContentView(appView);
        // Made before loadUrl so the manager exists before the page starts.
        pluginManager = new PluginManager(this);
        appView.loadUrl("file:///android_asset/www/index.html");
    }

    /** Runs the page's calls: getPluginManager().exec(service, action, args, callbackContext). */
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The plug-in is called whatever the request code is, so it must check requestCode itself.
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
