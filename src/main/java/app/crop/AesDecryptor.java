/*
 * Turns a Base64 ciphertext into plain text, using an AES key built from the hex SHA-1 string that
 * SignatureInfo.getSha1 returns. decrypt gets that string and logs an analytics event when it is
 * null or empty. It then has buildKey hash the string into a key and runs CBC decryption with a
 * 16-byte zero IV. Each caught failure appends its text and "; SHA1" to the shared static
 * SignatureInfo.errorMsg and returns an empty string, so an empty result may mean either failure
 * or an empty plaintext.
 */
package app.crop;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.security.SignatureInfo;

/**
 * Decrypts AES-encrypted strings using a key derived from the SHA-1 value supplied by SignatureInfo.
 */
public final class AesDecryptor {

    /**
     * Decrypts a Base64-encoded AES/CBC/PKCS7Padding string into a plain string.
     */
    public static String decrypt(Context context, String encryptedBase64) {
        String hexValue;
        try {
            hexValue = SignatureInfo.getSha1(context);

            // Log if SHA-1 could not be retrieved.
            if (hexValue == null || hexValue.length() <= 0) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                int android_version = Build.VERSION.SDK_INT;
                // errorMsg is read before any catch below appends to it, so the event carries only
                // what SignatureInfo recorded earlier.
                bundle.putString("errorMsg", SignatureInfo.errorMsg);
                bundle.putInt("android_version", android_version);
                // Logging does not stop the method, so a null or empty hexValue still goes on to
                // buildKey.
                firebaseAnalytics.logEvent("Cannot_get_sha1", bundle);
            }

            // Build a 32-byte AES key from the first 32 bytes of the SHA-256 of the SHA-1 hash string.
            SecretKeySpec secretKey = buildKey(hexValue);

            // All-zero 16-byte IV.
            byte[] ivBytes = new byte[16];
            Arrays.fill(ivBytes, (byte) 0x0);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            byte[] dataToDecrypt = Base64.decode(encryptedBase64, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The key and IV must match the ones used to encrypt, because CBC decryption of the
            // first block depends on the IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decrypted = cipher.doFinal(dataToDecrypt);

            // The plaintext bytes are decoded with the platform default charset.
            return new String(decrypted);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            // Every catch appends rather than replaces, so repeated failures pile up in the one
            // static string.
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        } catch (NullPointerException e) {
            e.printStackTrace();
            SignatureInfo.errorMsg += "; " + e.toString() + "; SHA1";
        }
        // This line is reached only after one of the listed exceptions has been caught.
        return "";
    }

    /**
     * Derives a 256-bit AES key from the given string by SHA-256 hashing it and taking the
     * first 32 bytes. Zero-pads if the hash is shorter than 32 bytes.
     */
    public static SecretKeySpec buildKey(String source) {
        byte[] keyBytes = new byte[32];
        Arrays.fill(keyBytes, (byte) 0x0);

        byte[] hashBytes = null;
        if (source != null) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                // The hex characters are ASCII, so the default charset gives the same bytes.
                sha.update(source.getBytes());
                // A SHA-256 digest is always 32 bytes, so a 40-character SHA-1 hex string yields a
                // full 32-byte AES-256 key.
                hashBytes = sha.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // The source must be non-null, because hashBytes stays null otherwise and this copy throws
        // NullPointerException, which decrypt catches.
        System.arraycopy(hashBytes, 0, keyBytes, 0, hashBytes.length < 32 ? hashBytes.length : 32);
        return new SecretKeySpec(keyBytes, "AES");
    }
}
