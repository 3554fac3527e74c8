package com.amazonaws.mobileconnectors.cognito;

/**
 * Stand-in for Amazon Cognito Sync (aws-android-sdk-cognito, not served): one key/value entry of a
 * dataset.
 */
public class Record {
    private final String key;
    private final String value;

    public Record(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isDeleted() {
        return value == null;
    }
}
