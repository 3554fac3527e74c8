/*
 * Timestamped URI with a label; the URI and the label start as null.
 */
package app.model;

import android.net.Uri;

public final class UriEntry {

    public long timestamp;
    public Uri uri = null;
    public String label = null;

    public UriEntry() {
        super();
    }

}
