/*
 * Static wrapper around AppCompatDelegate.setDefaultNightMode. The setting is process-wide and is
 * not saved here, so it must be applied again after the process restarts.
 */
package app.theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the app-wide day/night mode chosen in the settings.
 */
public final class NightModeUtils {

    private NightModeUtils() {
    }

    /**
     * mode is one of the AppCompatDelegate.MODE_NIGHT_* values; it applies to every activity.
     */
    public static void setNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
