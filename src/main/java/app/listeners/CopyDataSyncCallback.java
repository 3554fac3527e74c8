/*
 * Cognito dataset sync callback that does nothing but log. Success and failure are both logged
 * under the tag "put CopyDataToAWSDb", and the conflict, deletion and merge callbacks each return
 * false.
 */
package app.listeners;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public final class CopyDataSyncCallback implements Dataset.SyncCallback {
    @Override
    public final void onSuccess(Dataset dataset, List<Record> list) {
        // Success is logged at error level, the same level as failure, so both appear under a
        // filter for errors.
        Log.e("put CopyDataToAWSDb", "success");
    }

    @Override
    public final boolean onConflict(Dataset dataset, List<SyncConflict> list) {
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
    public final void onFailure(DataStorageException exception) {
        Log.e("put CopyDataToAWSDb", "failed");
    }
}
