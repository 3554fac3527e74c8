/*
 * Starts the app through its launcher intent and follows each hand-off. A screen that finishes
 * during startup is replaced by the activity it started, until one stays open or none was started.
 * start builds any activity named by an intent's component and drains the main looper, and launch
 * and start are reused by StartTest and CloudSyncTest. The test method can tap through the
 * first-run screens and draws the final screen's decor view into a PNG file.
 */
package com.example.faxtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.appxy.tinyfax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the manifest's launcher activity under Robolectric, following
 * each screen it hands off to. Run by the README's start command, not by the test suite:
 * mvn -q test -Dtest=AppStart [-Dstart.accept=true] [-Dstart.png=screen.png]
 * With start.accept, it goes through the first-run screens as a person would (their button, then
 * the policy's accept) and on to the screen that opens next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Launches the launcher activity and returns the screen that stays open. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        // Stops at the first screen that stays open. If a finishing screen started nothing, that
        // screen is returned as it is.
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = start(next);
        }
        return activity;
    }

    public static Activity start(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the intent must name one explicitly,
        // and a class that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work posted during creation run before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        // Boolean.getBoolean is true only when the system property reads "true", ignoring case,
        // and the tap-through runs only when the welcome screen is what launch reached.
        if (Boolean.getBoolean("start.accept") && screen instanceof Activity_Welcome) {
            screen.findViewById(R.id.start_tv).performClick();
            screen = start(shadowOf(screen).getNextStartedActivity());
            screen.findViewById(R.id.accept_tv).performClick();
            // Runs what the accept tap posted, so that the activity it starts is recorded before
            // it is read.
            ShadowLooper.idleMainLooper();
            screen = start(shadowOf(screen).getNextStartedActivity());
        }
        System.out.println("Reached screen: " + screen.getClass().getName());
        String png = System.getProperty("start.png");
        if (png != null && !png.isEmpty()) {
            View root = screen.getWindow().getDecorView();
            // The decor view must already be laid out with a non-zero size, since createBitmap
            // rejects a width or height of zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png);
        }
    }
}
