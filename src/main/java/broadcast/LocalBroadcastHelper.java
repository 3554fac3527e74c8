/*
 * Thin wrapper that forwards send, register and unregister calls to a LocalBroadcastManager, so
 * broadcasts never leave the app's process. A receiver registered here keeps receiving until it is
 * unregistered through the same manager.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts between the app's screens (document list refresh, theme change, new
 * documents), handed on to LocalBroadcastManager.
 */
public final class LocalBroadcastHelper {

    private final LocalBroadcastManager manager;

    private LocalBroadcastHelper(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /**
     * Builds a new wrapper on each call, but LocalBroadcastManager.getInstance returns one manager
     * per process, so wrappers made from different contexts still reach the same receivers.
     */
    public static LocalBroadcastHelper getInstance(Context context) {
        return new LocalBroadcastHelper(LocalBroadcastManager.getInstance(context));
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
