package app.backup;

/**
 * The screen that RestoreTask and UnzipTask report to. UnzipTask casts it to BackupActivity to
 * show a failed restore.
 */
public interface RestoreHost {
}
