// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CordovaInterface (not on Maven Central):
// only the members the app's plug-ins call.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

/**
 * What the host activity offers its plug-ins.
 */
public interface CordovaInterface {

    /** The host activity. */
    Activity getActivity();

    /**
     * Starts an activity; its result goes to command.onActivityResult.
     */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Makes plugin the one that gets the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);
}
