/*
 * Holds the private "event_preferences" SharedPreferences file; saveDrmValue stores one string
 * under a fixed key.
 */
package billing.verify;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalDrmStore {
    public static SharedPreferences preferences;
    public static LocalDrmStore instance;

    public LocalDrmStore(Context context) {
        preferences = context.getSharedPreferences("event_preferences", 0);
    }

    public static LocalDrmStore getInstance(Context context) {
        // The instance is reused, so any context passed after the first call is ignored.
        if (LocalDrmStore.instance == null) {
            LocalDrmStore.instance = new LocalDrmStore(context);
        }
        return LocalDrmStore.instance;
    }

    public final void saveDrmValue(String value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("local_drm_value", value);
        // commit writes synchronously, so the value is persisted before this method returns.
        edit.commit();
    }
}
