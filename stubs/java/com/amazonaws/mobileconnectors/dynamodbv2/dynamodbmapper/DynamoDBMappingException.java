package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.AmazonClientException;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served): thrown
 * when an object cannot be turned into an item or back (no table, no hash key, unsupported type).
 */
public class DynamoDBMappingException extends AmazonClientException {
    public DynamoDBMappingException(String message) {
        super(message);
    }

    public DynamoDBMappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
