/*
 * Preference with no behavior of its own; both constructors pass straight to the base class.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PreferenceCredit extends Preference {


    public PreferenceCredit(Context context) {
        super(context);
    }

    public PreferenceCredit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
