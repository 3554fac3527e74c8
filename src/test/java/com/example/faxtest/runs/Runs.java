/*
 * Moves a Robolectric run between screens as Android would. click performs a click, next picks up
 * the intent the source screen started, and AppStart.start builds the target from it; handOff
 * applies CLEAR_TOP rules to a screen that is already running. waitFor polls up to 400 times, 50
 * ms apart, idling the main looper between polls, and waitForFrames also moves the clock 20 ms per
 * poll for runs whose choreographer is paused. png draws a screen's decor view into a bitmap and
 * writes it only when the run.png property is set.
 */
package com.example.faxtest.runs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.faxtest.AppStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps the run tests share: start at home, follow hand-offs, wait, save a PNG with -Drun.png. */
public final class Runs {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Runs() {
    }

    /** The app from its launcher, signed in, on its home screen. */
    static Activity home() throws Exception {
        // The islogin flag is committed synchronously before the launch, so the app starts on its
        // signed-in home screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", 0).edit().putBoolean("islogin", true).commit();
        return AppStart.launch();
    }

    /** Clicks a view and starts the screen it hands off to. */
    static Activity click(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Starts the screen from last hands off to, waiting for it. */
    static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, because
        // getNextStartedActivity removes the intent from the queue when it returns it.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return AppStart.start(next[0]);
    }

    /**
     * As next, for a hand-off to the class of `running`, open lower in the task, by Android's task
     * rules (Robolectric keeps no task stack): with CLEAR_TOP the running screen takes the intent
     * (onNewIntent) when the intent also has SINGLE_TOP or the manifest gives the screen a launch
     * mode other than standard; otherwise a new one is made from it.
     */
    static Activity handOff(Activity from, Activity running) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent intent = next[0];
        // The launch mode comes from the manifest through the package manager, because Robolectric
        // keeps no task stack to consult.
        int launchMode = running.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // For example, CLEAR_TOP alone on a standard screen makes a new instance, while CLEAR_TOP
        // on a singleTop screen, or with SINGLE_TOP set, reuses running. With no CLEAR_TOP at all,
        // a new instance is always made.
        if (!clearTop || (launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0)) {
            return AppStart.start(intent);
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, intent);
        // Idling runs the work that onNewIntent posted before the caller checks the screen.
        ShadowLooper.idleMainLooper();
        return running;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition already true returns at once.
        // Otherwise the wait gives up after 400 polls of 50 ms, about 20 seconds plus idle time.
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // An AssertionError fails the calling test on the spot.
        throw new AssertionError("timed out");
    }

    /**
     * As waitFor, for runs with the choreographer paused (ShadowChoreographer.setPaused): each
     * poll lets a frame pass, so a pending layout pass runs and the messages queued behind it too.
     */
    static void waitForFrames(BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            // Each poll moves the looper clock by 20 ms, so with the choreographer paused a frame
            // passes and the layout pass, with the messages queued behind it, can run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** With -Drun.png=<dir>, the screen's picture as <dir>/<name>.png. */
    static void png(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Both sizes are at least 1, because Bitmap.createBitmap rejects a zero width or height,
        // for example from a screen not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png(bitmap, name);
    }

    static void png(Bitmap bitmap, String name) throws Exception {
        String dir = System.getProperty("run.png");
        // With the property missing or empty, nothing is written.
        if (dir == null || dir.isEmpty()) {
            return;
        }
        // The directory is created if it is missing; a file with the same name is overwritten.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
