/*
 * Receives the running count of files written, starting at 1.
 */
package app.backup;

/**
 * Told how many files have been added to a backup zip so far.
 */
public interface ZipProgressListener {
    void onProgress(int index);
}
