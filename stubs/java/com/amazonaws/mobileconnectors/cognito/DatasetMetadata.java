package com.amazonaws.mobileconnectors.cognito;

/**
 * Stand-in for Amazon Cognito Sync (aws-android-sdk-cognito, not served): name and record count of
 * a dataset.
 */
public class DatasetMetadata {
    private final String datasetName;
    private final long recordCount;

    public DatasetMetadata(String datasetName, long recordCount) {
        this.datasetName = datasetName;
        this.recordCount = recordCount;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public long getRecordCount() {
        return recordCount;
    }
}
