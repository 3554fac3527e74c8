/*
 * Checks that a token is present, then returns the endpoint id stored in the TinyFax preferences,
 * or a new random one when none is stored.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Turns an FCM registration token into the push endpoint id that is stored as "fcm_endpoint" and
 * sent with the user's device tokens. No push-endpoint service is used here: the endpoint is a
 * local id, made once per installation and kept in the app's preferences, so a new token for the
 * same device keeps the same endpoint.
 */
public final class FcmTokenFetcher {

    public final Context context;

    public FcmTokenFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns the endpoint id for this device; the caller stores it with the token.
     */
    public String registerEndpoint(String token) {
        if (TextUtils.isEmpty(token)) {
            // Null and empty tokens are both rejected, since TextUtils.isEmpty covers null.
            throw new IllegalArgumentException("empty FCM token");
        }
        SharedPreferences prefs = context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        String endpoint = prefs.getString("fcm_endpoint", null);
        // This method writes nothing, so every call makes a new random id until a caller has
        // stored one under fcm_endpoint.
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = "local-endpoint/" + UUID.randomUUID().toString();
        }
        return endpoint;
    }
}
