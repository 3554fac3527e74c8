/*
 * Cognito Sync dataset callback that ignores the outcome. onSuccess and onFailure do nothing, and
 * onDatasetDeleted, onDatasetsMerged and onConflict each return false without reading their
 * arguments. Unlike AwsSyncLogCallback, it writes nothing to logcat.
 */
package app.base;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public final class NoOpSyncCallback implements Dataset.SyncCallback {
    @Override
    public final void onFailure(DataStorageException e) {
    }

    @Override
    public final boolean onDatasetDeleted(Dataset dataset, String datasetName) {
        return false;
    }

    @Override
    public final boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
        return false;
    }

    @Override
    public final boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
        return false;
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> updatedRecords) {
    }

// Constructor
    public NoOpSyncCallback() {
    }
}
