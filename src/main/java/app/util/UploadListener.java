/*
 * Callbacks for an upload's start, a named file's result with its item id, and errors.
 */
package app.util;

public interface UploadListener {
        void onStart();
        void onFileReady(String name, String itemId, boolean success);
        void onError(String message);
    }
