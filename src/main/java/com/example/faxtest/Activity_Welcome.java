/*
 * Shows the welcome layout and waits for one tap, which opens the policy screen and closes this
 * one. Meanwhile a consent-region lookup runs with a WelcomeConsentListener bound to this
 * activity, and that listener calls showDmaDialog. The dialog code is static and takes the
 * activity, preferences and any earlier dialog, and it never stacks a second copy while one is
 * showing.
 */
package com.example.faxtest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.PolicyActivity;
import com.google.ads.consent.ConsentInformation;

import app.base.StatusBarActivity;
import app.callbacks.WelcomeConsentListener;

/**
 * First-run screen, started by Activity_Start while pref "islogin" is unset. Its button opens
 * PolicyActivity, passing "holiday_alarm" on. In the EEA (or an unknown region) the consent
 * lookup shows the DMA dialog once.
 */
public class Activity_Welcome extends StatusBarActivity {

    /** Placeholder publisher id for the consent lookup (no real id is kept in the code). */
    public static final String CONSENT_PUBLISHER_ID = "YOUR_PUBLISHER_ID";

    public SharedPreferences preferences;
    public TextView start_tv;
    public boolean fromHolidayAlarm = false;
    public AlertDialog dmaDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);

        // From Android 10 the night style is left to the system; below it the stored value 1 picks
        // the night theme. It must be set before setContentView so the layout inflates with it.
        int app_theme = preferences.getInt("app_theme", 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (app_theme == 1) {
                setTheme(R.style.AppTheme_night);
            }
        }
        setContentView(R.layout.activity_welcome);

        // Read once here and forwarded on tap, so the policy screen still knows the launch came
        // from the holiday alarm.
        fromHolidayAlarm = getIntent().getBooleanExtra("holiday_alarm", false);

        start_tv = (TextView) findViewById(R.id.start_tv);
        start_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Welcome.this, PolicyActivity.class);
                if (fromHolidayAlarm) {
                    intent.putExtra("holiday_alarm", true);
                }
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so Back from the
                // policy screen does not return here.
                finish();
            }
        });

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[]{CONSENT_PUBLISHER_ID},
                new WelcomeConsentListener(this, consentInformation));
    }

    /**
     * Asks whether usage data may be shared for measurement. The answer is stored in "dma_allow"
     * and "has_show_dma" (read by AppsFlyerConsentListener). Once answered it is not asked again.
     */
    public void showDmaDialog() {
        // Keeps the returned dialog, so a second call while it is showing reuses it instead of
        // opening another.
        dmaDialog = showDmaDialog(this, preferences, dmaDialog);
    }

    /**
     * The DMA dialog of the welcome and home screens: shown unless already answered, the screen
     * is finishing or the given dialog is still showing. Returns the dialog now in use.
     */
    public static AlertDialog showDmaDialog(Activity activity, final SharedPreferences preferences, AlertDialog dmaDialog) {
        // Nothing is shown for a finishing activity, and nothing ever again once an answer is
        // saved.
        if (preferences.getBoolean("has_show_dma", false) || activity.isFinishing()) {
            return dmaDialog;
        }
        if (dmaDialog != null && dmaDialog.isShowing()) {
            return dmaDialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dma_title);
        builder.setMessage(R.string.dma_message);
        // Back and outside taps cannot dismiss it, so it only closes through a button, and both
        // buttons save an answer.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dma_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDmaChoice(preferences, true);
            }
        });
        builder.setNegativeButton(R.string.dma_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDmaChoice(preferences, false);
            }
        });
        dmaDialog = builder.create();
        dmaDialog.show();
        return dmaDialog;
    }

    private static void saveDmaChoice(SharedPreferences preferences, boolean allow) {
        // Both keys are written in one edit, and commit writes synchronously, so the answer is
        // stored before the click handler returns.
        preferences.edit().putBoolean("dma_allow", allow).putBoolean("has_show_dma", true).commit();
        // Clears the app-wide flag that marks the dialog as up, whichever button was pressed.
        MyApplication.isDmaDialogShowing = false;
    }
}
