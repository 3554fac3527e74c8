package app.backup;

/**
 * The screen that a BackupHistoryTask reports to. The task casts it to BackupActivity when the
 * history is ready.
 */
public interface BackupHost {
}
