/*
 * A Cognito dataset sync callback that only logs whether the sync succeeded or failed. Conflicts,
 * remote deletion and merged datasets are not handled: each of those callbacks returns false
 * without resolving or changing anything, and the records from a successful sync are not read.
 */
package app.listeners;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public final class CopyDataSyncCallback2 implements Dataset.SyncCallback {
	@Override
	public final boolean onConflict(final Dataset dataset, final List<SyncConflict> list) {
		return false;
	}

	@Override
	public final boolean onDatasetDeleted(final Dataset dataset, final String s) {
		return false;
	}

	@Override
	public final boolean onDatasetsMerged(final Dataset dataset, final List<String> list) {
		return false;
	}

	@Override
	public final void onFailure(final DataStorageException ex) {
		Log.e("put CopyDataToAWSDb", "failed");
	}

	@Override
	public final void onSuccess(final Dataset dataset, final List<Record> list) {
		Log.e("put CopyDataToAWSDb", "success");
	}
}
