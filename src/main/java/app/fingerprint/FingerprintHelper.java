/*
 * Offers fingerprint availability checks and authentication through the platform
 * FingerprintManager on API 23 and above; below that the checks return false and authenticate2
 * does nothing. FingerprintCompat wraps the platform calls and casts its Object parameters.
 * CryptoHolder carries one of a cipher, a mac or a signature across the conversions. authenticate2
 * links an app CancellationSignalHolder to a platform CancellationSignal under the holder's lock,
 * then wraps the caller's callback in FingerprintAuthCallback, which receives the results.
 */
package app.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.os.CancellationSignalHolder;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@Deprecated
public final class FingerprintHelper {
    /**
     * Used on every call to look up the FingerprintManager; no manager is cached between calls.
     */
    public final Context mContext;

    public FingerprintHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Does nothing, and never calls back, when the API level is below 23 or no manager is
     * available. A null cryptoObject becomes a null CryptoObject, so authentication then runs
     * without crypto; the flags are 0 and the handler is null.
     */
    public final void authenticate2(CryptoHolder cryptoObject, CancellationSignalHolder cancel, @NonNull AuthCallback callback) {
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(this.mContext);
            if (fingerprintManager != null) {
                CancellationSignal cancellationSignal;
                if (cancel != null) {
                    synchronized (cancel) {
                        // the platform signal is created lazily and cancelled at once if cancellation was already requested
                        if (cancel.signal == null) {
                            CancellationSignal created = cancel.signal = CancellationSignalHolder.SignalOps.create();
                            if (cancel.canceled) {
                                CancellationSignalHolder.SignalOps.cancel(created);
                            }
                        }
                        // Later calls with the same holder reuse the stored signal, so a cancel
                        // through the holder stops every authentication that shares it.
                        cancellationSignal = cancel.signal;
                    }
                } else {
                    cancellationSignal = null;
                }
                FingerprintCompat.authenticate3(fingerprintManager, FingerprintCompat.toCryptoObject(cryptoObject), cancellationSignal, 0, new FingerprintAuthCallback(callback), null);
            }
        }
    }

    /**
     * True only on API 23+, with a manager present and at least one fingerprint enrolled.
     */
    public final boolean hasEnrolledFingerprints2() {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(this.mContext);
        if (fingerprintManager == null || !FingerprintCompat.hasEnrolled(fingerprintManager)) {
            return false;
        }
        return true;
    }

    /**
     * True only on API 23+, with a manager present that reports fingerprint hardware.
     */
    public final boolean isHardwareDetected2() {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(this.mContext);
        if (fingerprintManager == null || !FingerprintCompat.isFingerprintHardware(fingerprintManager)) {
            return false;
        }
        return true;
    }

    /**
     * No members here; FingerprintAuthCallback casts instances to androidx.biometric.a, so
     * anything passed to authenticate2 must be of that type.
     */
    public static abstract class AuthCallback {
    }

    /**
     * Each constructor sets one of the three fields and leaves the other two null.
     */
    public static final class CryptoHolder {
        public final Cipher cipher;
        public final Mac mac;
        public final Signature signature;

        public CryptoHolder(@NonNull Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        public CryptoHolder(@NonNull Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }

        public CryptoHolder(@NonNull Mac mac) {
            this.mac = mac;
            this.cipher = null;
            this.signature = null;
        }
    }

    public static final class FingerprintCompat {
        /**
         * Above API 23 the system feature must also be declared: on API 28 without
         * "android.hardware.fingerprint" this returns null, and both checks report false. On API
         * 23 the manager is returned without that check; below 23 it is null.
         */
        public static FingerprintManager getFingerprintManager(Context context) {
            int i = Build.VERSION.SDK_INT;
            if (i > 23) {
                if (context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
                    return (FingerprintManager) context.getSystemService(FingerprintManager.class);
                }
                return null;
            } else if (i == 23) {
                return (FingerprintManager) context.getSystemService(FingerprintManager.class);
            } else {
                return null;
            }
        }

        /**
         * Null in gives null out. Otherwise the first non-null of cipher, signature and mac is
         * copied, and the result is null when all three are absent.
         */
        public static CryptoHolder toCryptoHolder(Object cryptoObject) {
            FingerprintManager.CryptoObject object = (FingerprintManager.CryptoObject) cryptoObject;
            if (object == null) {
                return null;
            }
            if (object.getCipher() != null) {
                return new CryptoHolder(object.getCipher());
            }
            if (object.getSignature() != null) {
                return new CryptoHolder(object.getSignature());
            }
            if (object.getMac() != null) {
                return new CryptoHolder(object.getMac());
            }
            return null;
        }

        /**
         * The reverse of toCryptoHolder, checking cipher, signature and mac in the same order.
         */
        public static FingerprintManager.CryptoObject toCryptoObject(CryptoHolder cryptoObject) {
            if (cryptoObject == null) {
                return null;
            }
            if (cryptoObject.cipher != null) {
                return new FingerprintManager.CryptoObject(cryptoObject.cipher);
            }
            if (cryptoObject.signature != null) {
                return new FingerprintManager.CryptoObject(cryptoObject.signature);
            }
            if (cryptoObject.mac != null) {
                return new FingerprintManager.CryptoObject(cryptoObject.mac);
            }
            return null;
        }

        /**
         * Throws ClassCastException unless result is a FingerprintManager.AuthenticationResult.
         */
        public static FingerprintManager.CryptoObject getCryptoObject2(Object result) {
            return ((FingerprintManager.AuthenticationResult) result).getCryptoObject();
        }

        public static boolean isFingerprintHardware(Object fingerprintManager) {
            return ((FingerprintManager) fingerprintManager).isHardwareDetected();
        }

        public static boolean hasEnrolled(Object fingerprintManager) {
            return ((FingerprintManager) fingerprintManager).hasEnrolledFingerprints();
        }

        /**
         * object must be a FingerprintManager and obj2 a
         * FingerprintManager.AuthenticationCallback, otherwise the casts throw.
         */
        public static void authenticate3(Object object, Object obj, CancellationSignal cancellationSignal, int i, Object obj2, Handler handler) {
            ((FingerprintManager) object).authenticate((FingerprintManager.CryptoObject) obj, cancellationSignal, i, (FingerprintManager.AuthenticationCallback) obj2, handler);
        }
    }
}
