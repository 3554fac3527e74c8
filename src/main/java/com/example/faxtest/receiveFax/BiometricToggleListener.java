/*
 * Reacts to the biometric switch on the fax preview screen. Turning it on is refused with a shake
 * unless the activity's locked flag is set, and PasscodeTextWatcher sets that flag once a passcode
 * is confirmed. Otherwise the listener builds a BiometricPrompt on the main executor and starts
 * authentication, and only a successful result stores the "biometric" preference as true. Turning
 * the switch off stores false. Each callback that rejects the request unchecks the switch, which
 * runs this listener again with isChecked false when it is attached to that switch.
 */
package com.example.faxtest.receiveFax;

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

public final class BiometricToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReceiveFaxPreviewActivity activity;
    public final RelativeLayout layout;
    public final EditText input;

    public BiometricToggleListener(ReceiveFaxPreviewActivity activity, RelativeLayout layout, EditText input) {
        this.activity = activity;
        this.layout = layout;
        this.input = input;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Biometrics can only be enabled once a passcode lock is set
            if (!activity.locked) {
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.psw_shake);
                layout.startAnimation(shakeAnim);
                // Unchecking runs onCheckedChanged again with false when this listener is attached
                // to the switch, so the stored preference also becomes false.
                activity.biometricSwitch.setChecked(false);
                return;
            }
            // The callbacks run on the main thread, so they can change the switch and show toasts
            // directly.
            Executor executor = ContextExecutors.getMainExecutor(activity);
            // The prompt and its info are kept on the activity, so a later toggle replaces both.
            activity.biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public final void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
                    // Code 13 shows the keyboard on the input field instead of a toast, so the
                    // user can type there; every error path unchecks the switch.
                    if (errCode == 13) {
                        AppUtils.showKeyboardDelayed(input);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                    }
                    activity.biometricSwitch.setChecked(false);
                }

                // This is called for an attempt that is not recognised, and the switch is
                // unchecked right away.
                @Override
                public final void onAuthenticationFailed() {
                    activity.biometricSwitch.setChecked(false);
                    Toast.makeText(activity.getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
                    activity.biometricSwitch.setChecked(false);
                }

                @Override
                public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    // Only this path stores "biometric" as true; the switch is checked again
                    // without calling this listener.
                    activity.prefs.edit().putBoolean("biometric", true).commit();
                    activity.biometricSwitch.setOnCheckedChangeListener(null);
                    activity.biometricSwitch.setChecked(true);
                    activity.biometricSwitch.setOnCheckedChangeListener(BiometricToggleListener.this);
                    Toast.makeText(activity.getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                }
            });
            BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
            promptInfoBuilder.setTitle("Biometric login for my app");
            promptInfoBuilder.setSubtitle("Log in using your biometric credential");
            promptInfoBuilder.setNegativeButtonText("Use account password");
            activity.promptInfo = promptInfoBuilder.build();
            // authenticate returns at once, and the outcome arrives later through one of the
            // callbacks above.
            activity.biometricPrompt.authenticate(activity.promptInfo);
        } else {
            // commit writes synchronously, so the value is saved before the method returns.
            activity.prefs.edit().putBoolean("biometric", false).commit();
        }
    }
}
