/*
 * The host's part of a run: stands in for a device that installs and opens the app. It starts the
 * stand-in server, points the app at it (zk.server), creates the app from its manifest under
 * Robolectric and opens the launcher activity. README's start command runs main().
 */
package com.example.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static StandInServer sServer;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        sServer = startServer();
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric's main thread and X5's thread never end by themselves.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in server and points every request of the app at it. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        System.setProperty("zk.server", server.url());
        return server;
    }

    @Test
    public void launchTheGame() {
        ShadowLog.stream = System.out;
        Activity activity = launch().get();
        WebView webView = (WebView) activity.findViewById(activity.getResources()
                .getIdentifier("wv_h5", "id", activity.getPackageName()));
        if (!idleUntil(() -> loadedUrl(webView) != null, 30000)) {
            throw new AssertionError("the game page was not loaded");
        }
        System.out.println("[launcher] game page loaded: " + loadedUrl(webView));
    }

    /** Opens the manifest's launcher activity, as a device's home screen does. */
    public static ActivityController<? extends Activity> launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
        try {
            Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN)).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, as a device does, until done holds or timeoutMs pass. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static String loadedUrl(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
    }
}
