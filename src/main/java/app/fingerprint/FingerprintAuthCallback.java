/*
 * Adapts platform FingerprintManager events to the wrapped FingerprintHelper.AuthCallback, which
 * each method casts to androidx.biometric.a and reaches through its a.c chain. Errors, failures
 * and successes are passed straight on. Help messages are posted into q_2.t, which is created on
 * first use, and are dropped when helpCallback.a.get() returns null. On success the platform
 * crypto object is turned into a CryptoHolder and then into a BiometricPrompt.c_2.
 */
package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.a;
import androidx.biometric.q_2;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    /**
     * Must be an androidx.biometric.a at runtime, since every callback method casts it and would
     * throw ClassCastException otherwise.
     */
    public final FingerprintHelper.AuthCallback biometricCallback;

    public FingerprintAuthCallback(FingerprintHelper.AuthCallback callback) {
        this.biometricCallback = callback;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        ((a) biometricCallback).a.c.a(errorCode, errString);
    }

    @Override
    public final void onAuthenticationFailed() {
        ((a) biometricCallback).a.c.b();
    }

    @Override
    public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        q_2.b_2 helpCallback = ((q_2.b_2) ((a) biometricCallback).a.c);
        if (helpCallback.a.get() != null) {
            q_2 biometricPrompt = helpCallback.a.get();
            // t is created on the first help message so q_2.p has a target to post to.
            if (biometricPrompt.t == null) {
                biometricPrompt.t = new androidx.lifecycle.q_2<>();
            }
            q_2.p(biometricPrompt.t, helpString);
        }
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        FingerprintHelper.AuthCallback callback = biometricCallback;
        FingerprintHelper.CryptoHolder cryptoHolder = FingerprintHelper.FingerprintCompat.toCryptoHolder(FingerprintHelper.FingerprintCompat.getCryptoObject2(result));
        a fingerprintCallback = (a) callback;
        BiometricPrompt.c_2 promptCrypto = null;
        // Cipher wins over signature, and signature over mac. With no crypto object, promptCrypto
        // stays null and success is still reported.
        if (cryptoHolder != null) {
            if (cryptoHolder.cipher != null) {
                promptCrypto = new BiometricPrompt.c_2(cryptoHolder.cipher);
            } else if (cryptoHolder.signature != null) {
                promptCrypto = new BiometricPrompt.c_2(cryptoHolder.signature);
            } else if (cryptoHolder.mac != null) {
                promptCrypto = new BiometricPrompt.c_2(cryptoHolder.mac);
            }
        }
        a internalCallback = fingerprintCallback;
        internalCallback.a.c.c(new BiometricPrompt.b_2(promptCrypto, 2));
    }
}
