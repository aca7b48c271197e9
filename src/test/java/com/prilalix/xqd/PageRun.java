/*
 * Plays the web page's side of a plug-in call against a real MainActivity, then moves results
 * between activities the way the system would. A call goes through the activity's plug-in manager
 * and is answered into the one shared CallbackContext. started polls for the activity that call
 * launches. answer feeds a child's result back and runs the main looper, so the parent's reaction
 * has finished when it returns.
 */
package com.prilalix.xqd;

import com.prilalix.CardFlow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.cordova.api.CallbackContext;
import org.robolectric.Robolectric;

/** Runs the web page's part: a plug-in call on MainActivity, then waits for what it starts. */
public final class PageRun {

    public final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final CallbackContext page = new CallbackContext("page");

    /**
     * args is passed as the raw JSON array text the plug-in manager parses, for example "[{}]".
     * Returning this lets calls chain.
     */
    public PageRun call(String service, String action, String args) {
        main.getPluginManager().exec(service, action, args, page);
        return this;
    }

    /** The next activity this one starts (waits for it). */
    public static Intent started(Activity from) throws InterruptedException {
        // A one-element array lets the lambda store the intent it polled, since a captured local
        // must stay effectively final.
        Intent[] next = new Intent[1];
        CardFlow.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** An address on 127.0.0.1 where nothing listens: requests to it fail at once. */
    public static String deadAddress() {
        // Port 0 asks the system for any free loopback port. Try-with-resources closes the socket
        // right after its port is read, so the returned address has no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/entry";
        } catch (IOException e) {
            // A port that cannot be opened fails the test instead of being declared.
            throw new AssertionError(e);
        }
    }

    /** Hands a child's result to the activity that started it, as the system does. */
    public static void answer(Activity parent, Intent request, int code, Intent data) {
        shadowOf(parent).receiveResult(request, code, data);
        // Idling runs whatever onActivityResult posted, so the parent's reaction is complete when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished child's own result to its parent. */
    public static void answer(Activity parent, Intent request, Activity child) {
        answer(parent, request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
