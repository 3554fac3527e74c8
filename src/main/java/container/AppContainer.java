/*
 * Four static names for one lookup, each returning PhaxioClient.get(context); the class keeps no
 * state of its own and cannot be instantiated.
 */
package container;

import android.content.Context;

import com.phaxio.Phaxio;

import app.phaxio.PhaxioClient;

/**
 * The app's access to the fax provider's client; every form hands out the one shared client of
 * PhaxioClient.
 */
public final class AppContainer {

    private AppContainer() {
    }

    public static Phaxio get(Context context) {
        return PhaxioClient.get(context);
    }

    public static Phaxio getPhaxio(Context context) {
        return PhaxioClient.get(context);
    }

    public static Phaxio getInstance(Context context) {
        return PhaxioClient.get(context);
    }

    /**
     * SubscribeActivity uses this form to reach the phoneNumber repository when it applies for a
     * fax number.
     */
    public static Phaxio createClient(Context context) {
        return PhaxioClient.get(context);
    }
}
