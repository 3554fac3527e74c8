/*
 * Supplies a Cognito dataset sync callback that takes no action. The hooks for conflicts, deleted
 * datasets and merged datasets all answer false without looking at their arguments. Success and
 * failure are ignored without touching any state.
 */
package app.base;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public final class CognitoSyncCallback implements Dataset.SyncCallback {
    @Override
    public final boolean onConflict(Dataset dataset, List<SyncConflict> list) {
        return false;
    }

    @Override
    public final boolean onDatasetDeleted(Dataset dataset, String str) {
        return false;
    }

    @Override
    public final boolean onDatasetsMerged(Dataset dataset, List<String> list) {
        return false;
    }

    @Override
    public final void onFailure(DataStorageException dataStorageException) {
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> list) {
    }
}
