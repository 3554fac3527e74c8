/*
 * Thin static pass-throughs to ContextCompat; the class keeps no state and has a private
 * constructor, so it cannot be instantiated.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

/**
 * Context helpers shared by activities: the main-thread executor (for biometric prompt callbacks)
 * and colour lookup, both handed on to ContextCompat.
 */
public final class ContextExecutors {

    private ContextExecutors() {
    }

    public static Executor getMainExecutor(Context context) {
        // The returned executor runs its tasks on the context's main thread.
        return ContextCompat.getMainExecutor(context);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
