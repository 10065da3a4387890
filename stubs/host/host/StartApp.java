/*
 * The start command's host part (see README): Robolectric stands in for the Android device, and
 * the API stand-in (stubs/server) for the app's server. It starts the server on 127.0.0.1, points
 * the app at it, launches the app as a first-time user would (MyApplication, then SplashActivity)
 * and prints the screen shown after the splash with its visible texts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmetix.video.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0, ApiServer.appKeyFromManifest(new File("src/main/AndroidManifest.xml")));
        System.setProperty("video.host", server.baseUrl());
        System.out.println("API stand-in: " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the splash fades in for 1.5 s, then shows the agreement panel or the home screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
