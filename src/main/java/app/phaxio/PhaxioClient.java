/*
 * Lazily creates one Phaxio client and caches it in static fields, guarded by the synchronized
 * get. It rebuilds the client whenever the server system property differs from the value the
 * client was built under.
 */
package app.phaxio;

import android.content.Context;

import com.appxy.tinyfax.R;
import com.phaxio.Phaxio;

/**
 * The one fax-provider client of the process. Its API key and secret are the string resources
 * fax_api_key and fax_api_secret (left empty here; a deployment supplies its own); the server
 * address is the client's own setting.
 */
public final class PhaxioClient {

    private static Phaxio client;
    /** The server setting the client was made for; a changed setting makes a new client. */
    private static String clientServer;

    private PhaxioClient() {
    }

    public static synchronized Phaxio get(Context context) {
        String server = System.getProperty(Phaxio.SERVER_PROPERTY, Phaxio.DEFAULT_SERVER);
        // After the property changes, the next call sees the mismatch, makes a new client and
        // records the new server; later calls reuse that client.
        if (client == null || !server.equals(clientServer)) {
            // Key and secret are read from resources only when a client is built, and the context
            // serves only that read.
            client = new Phaxio(context.getString(R.string.fax_api_key),
                    context.getString(R.string.fax_api_secret));
            clientServer = server;
        }
        return client;
    }
}
