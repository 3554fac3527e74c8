/*
 * The real Cognito Sync client keeps datasets in a SQLite database and merges them with the
 * Cognito Sync service on synchronize. Here nothing leaves the device, so another device using the
 * same identity never sees these values.
 */
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for Amazon Cognito Sync (aws-android-sdk-cognito, not served). No sync service is
 * rebuilt: the datasets of an identity are kept on the device only, in SharedPreferences (one file
 * per dataset, plus one file listing the dataset names), under the identity id the credentials
 * provider has cached. synchronize therefore has no remote changes to bring: it applies a pending
 * delete and reports success, on a background thread like the real client.
 */
public class CognitoSyncManager {
    private static final String PREFIX = "cognito_sync.";
    private static final String DATASETS = "datasets";

    private final Context context;
    private final String identityId;

    /**
     * region is ignored here; the real manager uses it to reach the service.
     */
    public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String cached = provider == null ? null : provider.getCachedIdentityId();
        this.identityId = cached == null ? "unknown" : cached;
    }

    private SharedPreferences index() {
        return context.getSharedPreferences(PREFIX + identityId, Context.MODE_PRIVATE);
    }

    private Set<String> names() {
        return new HashSet<String>(index().getStringSet(DATASETS, Collections.<String>emptySet()));
    }

    /**
     * The local store is the only copy, so there is nothing to fetch.
     */
    public void refreshDatasetMetadata() throws DataStorageException {
    }

    public List<DatasetMetadata> listDatasets() throws DataStorageException {
        List<DatasetMetadata> list = new ArrayList<DatasetMetadata>();
        List<String> sorted = new ArrayList<String>(names());
        Collections.sort(sorted);
        for (String name : sorted) {
            list.add(new LocalDataset(name).getDatasetMetadata());
        }
        return list;
    }

    public Dataset openOrCreateDataset(String datasetName) {
        if (datasetName == null || datasetName.isEmpty()) {
            throw new IllegalArgumentException("Invalid dataset name");
        }
        Set<String> names = names();
        if (names.add(datasetName)) {
            index().edit().putStringSet(DATASETS, names).commit();
        }
        return new LocalDataset(datasetName);
    }

    private final class LocalDataset implements Dataset {
        private final String name;
        private boolean deleted = false;

        LocalDataset(String name) {
            this.name = name;
        }

        private SharedPreferences store() {
            return context.getSharedPreferences(PREFIX + identityId + "." + name, Context.MODE_PRIVATE);
        }

        @Override
        public void put(String key, String value) {
            store().edit().putString(key, value).commit();
        }

        @Override
        public String get(String key) {
            return store().getString(key, null);
        }

        @Override
        public void remove(String key) {
            store().edit().remove(key).commit();
        }

        @Override
        public Map<String, String> getAll() {
            Map<String, String> all = new TreeMap<String, String>();
            for (Map.Entry<String, ?> e : store().getAll().entrySet()) {
                if (e.getValue() != null) {
                    all.put(e.getKey(), e.getValue().toString());
                }
            }
            return all;
        }

        @Override
        public List<Record> getAllRecords() {
            List<Record> records = new ArrayList<Record>();
            for (Map.Entry<String, String> e : getAll().entrySet()) {
                records.add(new Record(e.getKey(), e.getValue()));
            }
            return records;
        }

        @Override
        public DatasetMetadata getDatasetMetadata() {
            return new DatasetMetadata(name, store().getAll().size());
        }

        @Override
        public void delete() {
            deleted = true;
        }

        @Override
        public void synchronize(final SyncCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (deleted) {
                            store().edit().clear().commit();
                            Set<String> names = names();
                            names.remove(name);
                            index().edit().putStringSet(DATASETS, names).commit();
                        }
                    } catch (RuntimeException e) {
                        callback.onFailure(new DataStorageException("Failed to store dataset " + name, e));
                        return;
                    }
                    // This always succeeds with an empty list of updated records and never calls
                    // onConflict, onDatasetDeleted or onDatasetsMerged. The real client calls
                    // those when the service reports such changes.
                    callback.onSuccess(LocalDataset.this, new ArrayList<Record>());
                }
            }).start();
        }
    }
}
