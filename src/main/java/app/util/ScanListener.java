/*
 * Callbacks for a scan's status code and path, and for completion.
 */
package app.util;

public interface ScanListener {
        void onResult(int resultStatus, String path);
        void onDone();
    }
