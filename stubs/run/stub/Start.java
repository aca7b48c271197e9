// Launcher, not a test: Robolectric stands in for the Android device that hosts the app. It starts
// the middleware server stand-in at the app's address (system property xqd.server), launches
// MainActivity, and prints what the screen holds. With -Dcall="Service action [JSON args]" it also
// does the web page's part: it runs that plug-in call through the activity's PluginManager and
// prints what the CallbackContext got, or the activity the plug-in opened.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilalix.util.DebugLog;
import com.prilalix.xqd.MainActivity;

import java.net.URI;

import org.apache.cordova.api.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MiddlewareServer server = MiddlewareServer.start(URI.create(DebugLog.baseUrl).getPort());
        System.out.println("server stand-in at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen of " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        String call = System.getProperty("call");
        if (call != null) {
            String[] parts = call.trim().split(" ", 3);
            CallbackContext page = new CallbackContext("page");
            activity.getPluginManager().exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]", page);
            for (int i = 0; i < 100 && !page.isFinished(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (opened != null) {
                System.out.println("the plug-in opened " + opened.getComponent().getClassName()
                        + " with " + opened.getExtras());
            }
            System.out.println("callback: " + page.getStatus() + " " + page.getPayload());
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
