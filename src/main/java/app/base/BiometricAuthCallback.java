/*
 * Handles the biometric check in NewSettingActivity that guards turning off the PDF passcode. On
 * success it clears the stored passcode and the biometric flag. On failure or error it resets the
 * passcode switch to the saved state and shows a short toast.
 */
package app.base;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.example.faxtest.activity.NewSettingActivity;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final NewSettingActivity activity;

    @Override
    public final void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        // Error code 13 does not reset the switch; it goes to the activity's passcode dialog
        // instead.
        if (errorCode == 13) {
            this.activity.showPasscodeDialog(false);
        } else {
            this.activity.passcodeItem.setChecked(this.activity.passcodeEnabled);
            Toast.makeText(this.activity, "Authentication error: " + errString, 0).show();
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        this.activity.passcodeItem.setChecked(this.activity.passcodeEnabled);
        Toast.makeText(this.activity, "Authentication failed", 0).show();
    }

    @Override
    public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        this.activity.pdfPasscode = null;
        this.activity.passcodeEnabled = false;
        // Putting a null string removes the key, and commit writes synchronously, so both settings
        // are stored before the callback returns.
        this.activity.prefs.edit().putString("pdf_passcode", this.activity.pdfPasscode).commit();
        this.activity.prefs.edit().putBoolean("biometric", false).commit();
    }

    public BiometricAuthCallback(NewSettingActivity newSettingActivity) {
        this.activity = newSettingActivity;
    }
}
