/*
 * Preference that, when inflated from XML, opens shared preferences in multi-process mode and
 * keeps the handle in prefs.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PreferenceSubTop extends Preference {
    /**
     * Set only by the two-argument constructor; stays null when the Context-only constructor is
     * used.
     */
    public SharedPreferences prefs;
    public PreferenceSubTop(Context context) {
        super(context);
    }

    public PreferenceSubTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process has
        // changed it since it was loaded.
        prefs = context.getSharedPreferences(
                "TinyFax", Context.MODE_MULTI_PROCESS);
        // Falls back to 0 when the key has never been written.
        int theme = prefs.getInt("app_theme", 0);

        // Both flags default to false when absent.
        boolean hasSub = prefs.getBoolean("has_subscribed", false);
        boolean recSub = prefs.getBoolean("rec_subscribed", false);

        DataSetObservable mDataSetObservable = new DataSetObservable();
        SharedPreferences prefs = context.getSharedPreferences("TinyFax",
                Context.MODE_MULTI_PROCESS);
        boolean hasSub1 = prefs.getBoolean("has_subscribed", false);
        boolean recSub1 = prefs.getBoolean("rec_subscribed", false);
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
    }

}
