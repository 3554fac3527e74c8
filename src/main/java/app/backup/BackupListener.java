/*
 * Callback for BackupTask results: backup time on success, else error code.
 */
package app.backup;

public interface BackupListener {
    void onBackupSucceeded(long taskTime);

    void onBackupError(int error);
}
