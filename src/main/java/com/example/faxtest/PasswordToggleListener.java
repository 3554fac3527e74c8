/*
 * Turns biometric unlock on or off from a switch and stores the choice under the "biometric"
 * preference. Turning it on is refused with a shake unless the activity's openPassLock is set.
 * Otherwise a BiometricPrompt is shown: only a successful authentication stores true and leaves
 * the switch checked, while errors and failures uncheck it. Turning it off stores false.
 */
package com.example.faxtest;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.appxy.tinyfax.R;

import app.util.AppUtils;

public final class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity_Detail activity;
    public final RelativeLayout passwordLayout;
    public final EditText passwordInput;

    public PasswordToggleListener(Activity_Detail activity, RelativeLayout passwordLayout, EditText passwordInput) {
        this.activity = activity;
        this.passwordLayout = passwordLayout;
        this.passwordInput = passwordInput;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (!activity.openPassLock) {
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.psw_shake);
                passwordLayout.startAnimation(shake);
                // While this listener is attached to biometricsSwitch, unchecking the switch calls
                // back into onCheckedChanged with false, which stores biometric as false.
                activity.biometricsSwitch.setChecked(false);
                return;
            }
            // The main-thread executor delivers the callbacks on the UI thread, where the switch
            // and toasts can be touched.
            activity.biometricPrompt = new BiometricPrompt(activity, androidx.core.content.ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public final void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    // 13: the negative button ("Use account password") was pressed
                    if (errorCode == 13) {
                        AppUtils.showKeyboardDelayed(passwordInput);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                    }
                    activity.biometricsSwitch.setChecked(false);
                }

                @Override
                public final void onAuthenticationFailed() {
                    // This is called for each rejected attempt while the prompt stays open, so a
                    // later success can check the switch again. The second setChecked(false) finds
                    // the switch already unchecked and changes nothing.
                    activity.biometricsSwitch.setChecked(false);
                    Toast.makeText(activity.getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
                    activity.biometricsSwitch.setChecked(false);
                }

                @Override
                public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    activity.spf.edit().putBoolean("biometric", true).commit();
                    // The listener is detached around setChecked(true) so the change does not
                    // re-enter onCheckedChanged and start a second prompt.
                    activity.biometricsSwitch.setOnCheckedChangeListener(null);
                    activity.biometricsSwitch.setChecked(true);
                    activity.biometricsSwitch.setOnCheckedChangeListener(PasswordToggleListener.this);
                    Toast.makeText(activity.getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                }
            });
            BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
            promptInfoBuilder.setTitle("Biometric login for my app");
            promptInfoBuilder.setSubtitle("Log in using your biometric credential");
            // build() requires negative button text here, since no device-credential fallback is
            // enabled.
            promptInfoBuilder.setNegativeButtonText("Use account password");
            activity.promptInfo = promptInfoBuilder.build();
            activity.biometricPrompt.authenticate(activity.promptInfo);

        } else {
            // commit writes synchronously, so the value is stored before the method returns.
            activity.spf.edit().putBoolean("biometric", false).commit();

        }

    }
}
