/*
 * Stand-in for Google Play services basement (LifecycleFragment): the per-activity holder of
 * lifecycle callbacks that the served play-services-tasks library uses for
 * Task.addOn...Listener(Activity, ...).
 */
package com.google.android.gms.common.api.internal;

public interface LifecycleFragment {

    void addCallback(String tag, LifecycleCallback callback);

    <T extends LifecycleCallback> T getCallbackOrNull(String tag, Class<T> type);
}
