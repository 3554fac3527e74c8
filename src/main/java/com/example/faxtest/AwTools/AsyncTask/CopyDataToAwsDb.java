/*
 * Copies a user's credit balances from AWS Cognito Sync datasets into the remote tables behind
 * AwDbUtils and into the local SQLite sender table, then uploads the user row. doInBackground
 * first sets MyApplication.isBanned from remote black-list lookups, falling back to the local
 * table, and builds an AwUserTable from the local user row. It then lists the identity's datasets
 * and starts a synchronize on each. Each success callback reads the dataset's key/value pairs as
 * uuid to credit, saves them remotely and locally, writes the user data, and adds a
 * "CopyDataToAWSDb" record to the dataset. A Phaser keeps the background thread waiting until the
 * started syncs deregister; onPostExecute then totals sender rows on the main thread and reports
 * completion with code 2.
 */
package com.example.faxtest.AwTools.AsyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DatasetMetadata;
import com.amazonaws.mobileconnectors.cognito.DefaultSyncCallback;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.example.faxtest.AwTools.AwBlackList;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.MyApplication;

import app.util.PageSizeListener;
import app.util.AppUtils;
import app.model.BlackListItem;
import app.identity.CloudIdentityManager;
import app.db.FaxDatabaseHelper;
import app.db.FaxDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Phaser;

public class CopyDataToAwsDb extends AsyncTask {
    private Context context;
    private SharedPreferences sp;
    private FaxDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private String account, userID;
    /**
     * Receives onSizeChanged(1, datasetCount) for each dataset copied and (0, datasetCount) for
     * each failure, from sync callback threads. It receives (2, 0) once, on the main thread, after
     * a non-zero result.
     */
    private PageSizeListener onDateCopyResultListener;

    /**
     * Running total of credits over distinct uuids seen by the top-level onSuccess callbacks.
     * Several callback threads write it.
     */
    private int sumCredit = 0;
    /**
     * Starts at 1, so an exception thrown before listDatasets reports (0, 1). After that it holds
     * the size of the dataset list.
     */
    private int datasetCount = 1;

    public CopyDataToAwsDb(Context context, PageSizeListener onDataCopyResultListener) {
        this.context = context;
        // This preference file supplies IdentityId and uid for the black-list lookups and receives
        // the has_credits flag.
        sp = this.context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        dbHelper = new FaxDatabaseHelper(context);
        // This single handle is used for every FaxDao call in the task, inserts and updates
        // included, from whichever thread runs the callback.
        db = dbHelper.getReadableDatabase();
        this.onDateCopyResultListener = onDataCopyResultListener;
    }

    /**
     * Writes each row through insertSender with the credit converted to a string and a last
     * argument of 1. Each row has its own try, so a failed insert is printed and the remaining
     * rows are still written.
     */
    private void insertLocalCredits(ArrayList<AwCreditsTable> creditsTables, String account) {
        for (AwCreditsTable creditsTable : creditsTables) {
            String senderID = creditsTable.getUuid();
            int credits = creditsTable.getCredit();
            try {
                FaxDao.insertSender(db, senderID, credits + "", account, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The steps run in a fixed order: update the local user data with the server time, insert the
     * remote user, then mark the local row uploaded using the table's updateAt. If insertUser
     * throws, the mark is skipped and the exception reaches the caller's catch.
     */
    private void insertUserData(AwUserTable awUserTable, long serverTimeMs) {
        FaxDao.updateAllUserData(db, awUserTable, serverTimeMs, context);
        AwDbUtils.insertUser(awUserTable);
        FaxDao.markUserUploaded(db, awUserTable.getUpdateAt(), userID);
    }


    /**
     * Starts a new thread and returns at once, with no result. The thread inserts the local sender
     * with flag 0, inserts the remote credit row, then marks the sender for upload. A failure at
     * any step stops the later steps and is only printed.
     */
    private void copyData(String userID, String uuid, int credits, String account, String email, String createAt) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FaxDao.insertSender(db, uuid, credits + "", account, 0);
                    AwCreditsTable awCreditsTable = new AwCreditsTable();
                    awCreditsTable.setUuid(uuid);
                    awCreditsTable.setCredit(credits);
                    awCreditsTable.setUserID(userID);
                    awCreditsTable.setCreateAt(createAt);
                    AwDbUtils.insertCredit(awCreditsTable);
                    FaxDao.markSenderForUpload(db, uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    @Override
    public Object doInBackground(Object[] objects) {
        account = objects[0].toString();
        userID = objects[1] != null ? objects[1].toString() : null;

        // Network time is read once and reused. Every createAt and updateAt written in this run
        // therefore carries the same timestamp.
        long currentTs = AppUtils.getNetworkTimeMillis();

        try {
            CloudIdentityManager cloudIdentityManager = new CloudIdentityManager();
            cloudIdentityManager.initialize(context);
            // The Cognito Sync client
            CognitoSyncManager syncClient = cloudIdentityManager.getSyncManager();
            // Both values default to empty strings when they have never been stored.
            final String iId = sp.getString("IdentityId", "");
            final String uId = sp.getString("uid", "");
            // Ban state: remote black list by account, identity id, uid; then the local table
            AwBlackList blackList = AwDbUtils.getBlackList(account);
            if (blackList == null) {
                blackList = AwDbUtils.getBlackList(iId);
                if (blackList == null) {
                    blackList = AwDbUtils.getBlackList(uId);
                    if (blackList == null) {
                        // The local fallback only ever sets the flag to 1, when the item's type is
                        // 1. Otherwise MyApplication.isBanned keeps whatever value it already had.
                        BlackListItem blackListItem = FaxDao.queryBlackList(db, account);
                        String userID = account.equals("") ? iId : account;
                        if (userID.equals("")) {
                        }
                        if (blackListItem != null) {
                            if (blackListItem.type == 1) {
                                MyApplication.isBanned = 1;
                            }
                        }
                    } else {
                        MyApplication.isBanned = blackList.getIsBanned();
                    }
                } else {
                    MyApplication.isBanned = blackList.getIsBanned();
                }
            } else {
                MyApplication.isBanned = blackList.getIsBanned();
            }


            // The result of moveToFirst is not checked. With no matching row the getters below
            // throw, and the outer catch reports 0 and returns 0.
            Cursor userInfoCursor = FaxDao.queryUserInfo(db, userID);
            userInfoCursor.moveToFirst();
            final String ts = AppUtils.formatUtcTimestamp(currentTs);

            String email = userInfoCursor.getString(userInfoCursor.getColumnIndex("email"));
            String accountID = userInfoCursor.getString(userInfoCursor.getColumnIndex("accountID"));
            String updateAt = userInfoCursor.getString(userInfoCursor.getColumnIndex("updateAt"));
            String createAt = userInfoCursor.getString(userInfoCursor.getColumnIndex("createAt"));
            int accountType = userInfoCursor.getInt(userInfoCursor.getColumnIndex("accountType"));
            int mobileData = userInfoCursor.getInt(userInfoCursor.getColumnIndex("moveData"));
            userInfoCursor.close();

            final AwUserTable awUserTable = new AwUserTable();
            awUserTable.setUserID(userID);
            awUserTable.setAccountID(accountID);
            awUserTable.setEmail(email);
            awUserTable.setAccountType(accountType);
            // updateAt is set to this run's time rather than the stored value, so markUserUploaded
            // later receives this run's ts.
            awUserTable.setUpdateAt(ts);
            awUserTable.setCreateAt(createAt);
            awUserTable.setIsBanned(MyApplication.isBanned);
            // moveData starts at 1. It is set to 0 when a credit save fails, and the merge handler
            // always sets it to 0. Because all callbacks share this object and nothing resets it
            // to 1, a 0 set for one dataset carries into every later insertUserData call.
            awUserTable.setMoveData(1);

            // The metadata is refreshed from the service first, so listDatasets returns the remote
            // set and not only the locally cached one.
            syncClient.refreshDatasetMetadata();
            List<DatasetMetadata> datasets = syncClient.listDatasets();
            datasetCount = datasets.size();

            // Credit keys already added to sumCredit
            final List<String> srcList = new ArrayList<>();
            // One party per started sync, merged ones included, plus this thread
            final Phaser syncPhaser = new Phaser(1);

            // With no datasets, only the user data is written and 1 is returned. The listener then
            // gets no per-dataset calls, only the final (2, 0).
            if (datasets.size() > 0) {
                for (DatasetMetadata item : datasets) {
                    // synchronize returns before its callback runs. Every dataset is started here,
                    // and doInBackground waits below for the results.
                    Dataset dataset = syncClient.openOrCreateDataset(item.getDatasetName());
                    // The party is registered before synchronize is called. A callback that fires
                    // quickly then deregisters a party that is already counted, and the phaser
                    // cannot advance early.
                    syncPhaser.register();
                    dataset.synchronize(new Dataset.SyncCallback() {
                        @Override
                        public void onSuccess(Dataset dataset, List<Record> newRecords) {
                            // This local name is the dataset's name. The credit rows below use the
                            // task's userID field instead.
                            String userID = dataset.getDatasetMetadata().getDatasetName();
                            try {
                                final String ts = AppUtils.formatUtcTimestamp(currentTs);
                                ArrayList<AwCreditsTable> creditsTables = new ArrayList<>();
                                Map<String, String> map = dataset.getAll();
                                Set<String> keys = map.keySet();

                                if (keys.size() > 0) {
                                    // The flag is committed synchronously as soon as the dataset
                                    // has any key, even if a value later fails to parse.
                                    sp.edit().putBoolean("has_credits", true).commit();
                                }

                                for (String uuid : keys) {
                                    if (!TextUtils.isEmpty(uuid)) {
                                        String item = map.get(uuid);
                                        if (item != null) {
                                            // A non-numeric value throws NumberFormatException
                                            // into the outer catch, so nothing from this dataset
                                            // is saved and the listener gets 0. A key holding "0",
                                            // such as the marker written below, yields a row with
                                            // 0 credits.
                                            int credits = Integer.parseInt(item);

                                            // srcList stops a uuid from being counted twice across
                                            // datasets. For example, uuid a1 holding 5 in two
                                            // datasets adds 5 to sumCredit once, yet a row is
                                            // still built for each dataset.
                                            if (!srcList.contains(uuid)) {
                                                srcList.add(uuid);
                                                sumCredit += credits;
                                            }
                                            AwCreditsTable awCreditsTable = new AwCreditsTable();
                                            awCreditsTable.setUserID(CopyDataToAwsDb.this.userID);
                                            awCreditsTable.setUuid(uuid);
                                            awCreditsTable.setCreateAt(ts);
                                            awCreditsTable.setCredit(credits);
                                            creditsTables.add(awCreditsTable);
                                        }
                                    }
                                }

                                // A failed save does not stop the copy. moveData drops to 0 and
                                // the user data is still written.
                                try {
                                    if (creditsTables.size() > 0) {
                                        // The remote batch save runs first. If it throws, the
                                        // local inserts are skipped for this dataset.
                                        AwDbUtils.bathSaveCredits(creditsTables);
                                        insertLocalCredits(creditsTables, account);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    awUserTable.setMoveData(0);
                                }

                                insertUserData(awUserTable, currentTs);

                                // Stores the marker record with value "0" and pushes it in a
                                // second sync. That sync's result is neither checked nor awaited.
                                dataset.put("CopyDataToAWSDb", "0");
                                dataset.synchronize(new DefaultSyncCallback());

                                if (onDateCopyResultListener != null) {
                                    onDateCopyResultListener.onSizeChanged(1, datasetCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onDateCopyResultListener != null) {
                                    onDateCopyResultListener.onSizeChanged(0, datasetCount);
                                }
                            }
                            // Reached after both the success path and the caught-failure path, so
                            // this dataset's party is released either way.
                            syncPhaser.arriveAndDeregister();
                        }

                        @Override
                        public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                            String userID = dataset.getDatasetMetadata().getDatasetName();

                            final String ts = AppUtils.formatUtcTimestamp(currentTs);
                            ArrayList<AwCreditsTable> creditsTables = new ArrayList<>();
                            try {
                                Map<String, String> map = dataset.getAll();
                                Set<String> keys = map.keySet();

                                if (keys.size() > 0) {
                                    sp.edit().putBoolean("has_credits", true).commit();
                                }

                                for (String uuid : keys) {
                                    if (!TextUtils.isEmpty(uuid)) {
                                        String item = map.get(uuid);
                                        if (item != null) {
                                            int credits = Integer.parseInt(item);
                                            AwCreditsTable awCreditsTable = new AwCreditsTable();
                                            awCreditsTable.setUserID(CopyDataToAwsDb.this.userID);
                                            awCreditsTable.setUuid(uuid);
                                            awCreditsTable.setCreateAt(ts);
                                            awCreditsTable.setCredit(credits);
                                            creditsTables.add(awCreditsTable);
                                        }
                                    }
                                }

                                try {
                                    if (creditsTables.size() > 0) {
                                        AwDbUtils.bathSaveCredits(creditsTables);
                                        insertLocalCredits(creditsTables, account);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    awUserTable.setMoveData(0);
                                }

                                insertUserData(awUserTable, currentTs);

                                dataset.put("CopyDataToAWSDb", "0");
                                dataset.synchronize(new DefaultSyncCallback());

                                if (onDateCopyResultListener != null) {
                                    onDateCopyResultListener.onSizeChanged(1, datasetCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onDateCopyResultListener != null) {
                                    onDateCopyResultListener.onSizeChanged(0, datasetCount);
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                            return false;
                        }

                        @Override
                        public boolean onDatasetsMerged(final Dataset dataset, List<String> datasetNames) {
                            try {
                                // Copy the credits of every merged dataset as well
                                for (String userID : datasetNames) {
                                    // Metadata is refreshed before each open so the merged
                                    // dataset's name resolves against the service state.
                                    syncClient.refreshDatasetMetadata();
                                    Dataset dataset1 = syncClient.openOrCreateDataset(userID);
                                    // Registered before synchronize, for the same reason as the
                                    // outer loop.
                                    syncPhaser.register();
                                    dataset1.synchronize(new Dataset.SyncCallback() {
                                        @Override
                                        public void onSuccess(Dataset dataset, List<Record> newRecords) {
                                            String userID = dataset.getDatasetMetadata().getDatasetName();
                                            final String ts = AppUtils.formatUtcTimestamp(currentTs);
                                            ArrayList<AwCreditsTable> creditsTables = new ArrayList<>();
                                            try {
                                                Map<String, String> map = dataset.getAll();
                                                Set<String> keys = map.keySet();

                                                if (keys.size() > 0) {
                                                    sp.edit().putBoolean("has_credits", true).commit();
                                                }

                                                for (String uuid : keys) {
                                                    if (!TextUtils.isEmpty(uuid)) {
                                                        String item = map.get(uuid);
                                                        if (item != null) {
                                                            int credits = Integer.parseInt(item);
                                                            AwCreditsTable awCreditsTable = new AwCreditsTable();
                                                            // Merged-dataset rows are stored under the task's
                                                            // userID, not under the merged dataset's name.
                                                            awCreditsTable.setUserID(CopyDataToAwsDb.this.userID);
                                                            awCreditsTable.setUuid(uuid);
                                                            awCreditsTable.setCreateAt(ts);
                                                            awCreditsTable.setCredit(credits);
                                                            creditsTables.add(awCreditsTable);
                                                        }
                                                    }
                                                }

                                                try {
                                                    if (creditsTables.size() > 0) {
                                                        AwDbUtils.bathSaveCredits(creditsTables);
                                                        insertLocalCredits(creditsTables, account);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    awUserTable.setMoveData(0);
                                                }

                                                insertUserData(awUserTable, currentTs);

                                                dataset.put("CopyDataToAWSDb", "0");
                                                dataset.synchronize(new DefaultSyncCallback());

                                                if (onDateCopyResultListener != null) {
                                                    onDateCopyResultListener.onSizeChanged(1, datasetCount);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (onDateCopyResultListener != null) {
                                                    onDateCopyResultListener.onSizeChanged(0, datasetCount);
                                                }
                                            }
                                            syncPhaser.arriveAndDeregister();
                                        }

                                        @Override
                                        public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                                            // The nested handlers for conflict, deletion and
                                            // further merges copy nothing and return false.
                                            return false;
                                        }

                                        @Override
                                        public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                                            return false;
                                        }

                                        @Override
                                        public void onFailure(DataStorageException e) {
                                            // A failed nested sync reports 0 and still releases
                                            // its party, so the wait in doInBackground can finish.
                                            if (onDateCopyResultListener != null) {
                                                onDateCopyResultListener.onSizeChanged(0, datasetCount);
                                            }
                                            syncPhaser.arriveAndDeregister();
                                        }
                                    });
                                }

                                // The table is shared with every callback, so this 0 also applies
                                // to every later insertUserData call.
                                awUserTable.setMoveData(0);

                                // This runs right after the nested syncs are started, before any
                                // of their callbacks report.
                                insertUserData(awUserTable, currentTs);

                                dataset.put("CopyDataToAWSDb", "0");
                                dataset.synchronize(new DefaultSyncCallback());

                                if (onDateCopyResultListener != null) {
                                    onDateCopyResultListener.onSizeChanged(1, datasetCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onDateCopyResultListener != null) {
                                    onDateCopyResultListener.onSizeChanged(0, datasetCount);
                                }
                            }

                            return false;
                        }

                        @Override
                        public void onFailure(DataStorageException e) {
                            // A failed sync reports 0 and still deregisters its party, so the wait
                            // below is not left one arrival short.
                            if (onDateCopyResultListener != null) {
                                onDateCopyResultListener.onSizeChanged(0, datasetCount);
                            }
                            syncPhaser.arriveAndDeregister();
                        }
                    });
                }

                // 1 means every sync, merged ones included, has reported. Per-dataset results come
                // through the listener.
                syncPhaser.arriveAndAwaitAdvance();
                return 1;
            } else {
                // With no datasets, moveData stays 1 when the user row is written.
                insertUserData(awUserTable, currentTs);
                return 1;
            }
        } catch (Exception e) {
            // Any exception from setup or listing ends the run: it reports (0, datasetCount) and
            // returns 0, so onPostExecute skips the final step.
            e.printStackTrace();
            if (onDateCopyResultListener != null) {
                onDateCopyResultListener.onSizeChanged(0, datasetCount);
            }
            return 0;
        }
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (Integer.parseInt(o + "") != 0) {
            FaxDao.sumSenderPhones(db, account);

            if (onDateCopyResultListener != null) {
                onDateCopyResultListener.onSizeChanged(2, 0);
            }
        }
    }
}
