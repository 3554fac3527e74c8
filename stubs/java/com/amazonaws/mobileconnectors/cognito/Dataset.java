package com.amazonaws.mobileconnectors.cognito;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Amazon Cognito Sync (aws-android-sdk-cognito, not served): a named set of
 * key/value records of one identity, with the sync callback interface.
 */
public interface Dataset {

    void put(String key, String value);

    String get(String key);

    void remove(String key);

    Map<String, String> getAll();

    List<Record> getAllRecords();

    DatasetMetadata getDatasetMetadata();

    /**
     * Marks the dataset deleted; the next synchronize removes it.
     */
    void delete();

    /**
     * Runs in the background and reports to the callback.
     */
    void synchronize(SyncCallback callback);

    interface SyncCallback {
        void onSuccess(Dataset dataset, List<Record> updatedRecords);

        boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

        boolean onDatasetDeleted(Dataset dataset, String datasetName);

        boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

        void onFailure(DataStorageException dse);
    }
}
