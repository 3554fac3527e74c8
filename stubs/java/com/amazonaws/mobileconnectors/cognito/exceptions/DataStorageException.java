package com.amazonaws.mobileconnectors.cognito.exceptions;

import com.amazonaws.AmazonClientException;

/**
 * Stand-in for Amazon Cognito Sync (aws-android-sdk-cognito, not served): a dataset could not be
 * read, written or synchronized.
 */
public class DataStorageException extends AmazonClientException {
    public DataStorageException(String message) {
        super(message);
    }

    public DataStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
