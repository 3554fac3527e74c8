/*
 * Lets the user turn biometric unlock on or off for a document from a switch on the edit screen.
 * Turning it on is refused with a shake unless the activity is already locked with a passcode.
 * Otherwise a BiometricPrompt is shown, and its callbacks decide the switch's final state and the
 * "biometric" preference. Whenever a callback unchecks the switch, this listener runs again with
 * false, and that call is what stores the flag as false.
 */
package com.example.faxtest.document;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.appxy.tinyfax.R;

import compat.ContextExecutors;
import app.util.AppUtils;

import java.util.concurrent.Executor;

public final class BiometricSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final EditDocumentActivity activity;
    public final EditText passwordInput;
    public final RelativeLayout shakeView;

    public BiometricSwitchListener(EditDocumentActivity context, RelativeLayout view, EditText content) {
        activity = context;
        shakeView = view;
        passwordInput = content;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // With no passcode set there is nothing to guard, so the switch is shaken back off;
            // that setChecked(false) re-enters this method and writes "biometric" as false.
            if (!activity.locked) {
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.psw_shake);
                shakeView.startAnimation(shake);
                activity.biometricSwitch.setChecked(false);
            } else {

                // The switch stays on while the prompt is open, and the callbacks run on the main
                // thread, where they can touch views.
                Executor executor = ContextExecutors.getMainExecutor(activity);
                activity.biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        if (errorCode == 13) { // negative button pressed
                            // The password field gets the keyboard, so the user can type the
                            // account password instead.
                            AppUtils.showKeyboardDelayed(passwordInput);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                        }

                        // Every error, the cancel button included, leaves the switch off and the
                        // stored flag false through the re-entered listener.
                        activity.biometricSwitch.setChecked(false);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        activity.biometricSwitch.setChecked(false);
                        Toast.makeText(activity.getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
                        activity.biometricSwitch.setChecked(false);
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // The flag is saved only after a successful check, and commit() writes it
                        // before this method goes on.
                        activity.prefs.edit().putBoolean("biometric", true).commit();
                        // The listener is detached so that setChecked(true) cannot run
                        // onCheckedChanged again and open a second prompt; it is attached again
                        // right after.
                        activity.biometricSwitch.setOnCheckedChangeListener(null);
                        activity.biometricSwitch.setChecked(true);
                        activity.biometricSwitch.setOnCheckedChangeListener(BiometricSwitchListener.this);
                        Toast.makeText(activity.getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();


                    }
                });

                BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
                builder.setTitle("Biometric login for my app");
                builder.setSubtitle("Log in using your biometric credential");
                builder.setNegativeButtonText("Use account password");
                activity.promptInfo = builder.build();
                activity.biometricPrompt.authenticate(activity.promptInfo);
            }
        } else {
            // Turning the switch off needs no authentication.
            activity.prefs.edit().putBoolean("biometric", false).commit();
        }
    }
}
