/*
 * Cognito Dataset sync callback that only logs the outcome. Each decision hook returns false
 * without looking at its arguments, so conflicts, remote deletions and merges are declined rather
 * than handled.
 */
package app.listeners;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public final class CopyDataSyncCallback3 implements Dataset.SyncCallback {
    @Override
    public final boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
        return false;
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
    public final void onFailure(DataStorageException dse) {
        // Logged at error level although it reports failure; the exception itself is not logged.
        Log.e("put CopyDataToAWSDb", "failed");
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> updatedRecords) {
        // Success is also logged at error level, and the updated records are ignored.
        Log.e("put CopyDataToAWSDb", "success");
    }
}
