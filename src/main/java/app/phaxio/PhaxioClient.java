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

    private PhaxioClient() {
    }

    public static synchronized Phaxio get(Context context) {
        if (client == null) {
            client = new Phaxio(context.getString(R.string.fax_api_key),
                    context.getString(R.string.fax_api_secret));
        }
        return client;
    }
}
