package com.amazonaws.mobileconnectors.cognito;

/**
 * Stand-in for Amazon Cognito Sync (aws-android-sdk-cognito, not served): a key whose local and
 * remote values differ. The local-only stand-in never reports one.
 */
public class SyncConflict {
    private final Record localRecord;
    private final Record remoteRecord;

    public SyncConflict(Record remoteRecord, Record localRecord) {
        this.remoteRecord = remoteRecord;
        this.localRecord = localRecord;
    }

    public String getKey() {
        return localRecord != null ? localRecord.getKey() : remoteRecord.getKey();
    }

    public Record getLocalRecord() {
        return localRecord;
    }

    public Record getRemoteRecord() {
        return remoteRecord;
    }
}
