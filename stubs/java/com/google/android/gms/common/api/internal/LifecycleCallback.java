/*
 * Stand-in for Google Play services basement (LifecycleCallback): a callback tied to an activity,
 * told when that activity stops. The served play-services-tasks library uses it to drop the
 * listeners that were added with an activity once the activity stops.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class LifecycleCallback {

    private static final Map<Activity, ActivityHolder> HOLDERS = new WeakHashMap<>();

    protected final LifecycleFragment mLifecycleFragment;

    protected LifecycleCallback(LifecycleFragment fragment) {
        mLifecycleFragment = fragment;
    }

    public static LifecycleFragment getFragment(Activity activity) {
        synchronized (HOLDERS) {
            ActivityHolder holder = HOLDERS.get(activity);
            if (holder == null) {
                holder = new ActivityHolder(activity);
                HOLDERS.put(activity, holder);
                activity.getApplication().registerActivityLifecycleCallbacks(holder);
            }
            return holder;
        }
    }

    public void onStop() {
    }

    /** Keeps the callbacks of one activity and tells them when it stops. */
    private static final class ActivityHolder implements LifecycleFragment,
            Application.ActivityLifecycleCallbacks {
        private final java.lang.ref.WeakReference<Activity> activity;
        private final Map<String, LifecycleCallback> callbacks = new HashMap<>();

        ActivityHolder(Activity activity) {
            this.activity = new java.lang.ref.WeakReference<>(activity);
        }

        @Override
        public synchronized void addCallback(String tag, LifecycleCallback callback) {
            if (callbacks.containsKey(tag)) {
                throw new IllegalArgumentException("LifecycleCallback with tag " + tag + " already added");
            }
            callbacks.put(tag, callback);
        }

        @Override
        public synchronized <T extends LifecycleCallback> T getCallbackOrNull(String tag, Class<T> type) {
            return type.cast(callbacks.get(tag));
        }

        @Override
        public void onActivityStopped(Activity stopped) {
            if (stopped != activity.get()) {
                return;
            }
            LifecycleCallback[] list;
            synchronized (this) {
                list = callbacks.values().toArray(new LifecycleCallback[0]);
            }
            for (LifecycleCallback callback : list) {
                callback.onStop();
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity.get()) {
                destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                synchronized (HOLDERS) {
                    HOLDERS.remove(destroyed);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
