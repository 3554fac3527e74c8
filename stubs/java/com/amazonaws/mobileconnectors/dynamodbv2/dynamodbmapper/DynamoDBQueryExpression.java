package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served): what to
 * query. The hash key value is read from the hashKeyValues object; range key conditions are given
 * by attribute name.
 */
public class DynamoDBQueryExpression<T> {
    private T hashKeyValues;
    private String indexName;
    private boolean consistentRead = true;
    private boolean scanIndexForward = true;
    private Integer limit;
    private Map<String, Condition> rangeKeyConditions;
    private Map<String, AttributeValue> exclusiveStartKey;

    public T getHashKeyValues() {
        return hashKeyValues;
    }

    public void setHashKeyValues(T hashKeyValues) {
        this.hashKeyValues = hashKeyValues;
    }

    public DynamoDBQueryExpression<T> withHashKeyValues(T hashKeyValues) {
        setHashKeyValues(hashKeyValues);
        return this;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public DynamoDBQueryExpression<T> withIndexName(String indexName) {
        setIndexName(indexName);
        return this;
    }

    public boolean isConsistentRead() {
        return consistentRead;
    }

    public void setConsistentRead(boolean consistentRead) {
        this.consistentRead = consistentRead;
    }

    public DynamoDBQueryExpression<T> withConsistentRead(boolean consistentRead) {
        setConsistentRead(consistentRead);
        return this;
    }

    public boolean isScanIndexForward() {
        return scanIndexForward;
    }

    public void setScanIndexForward(boolean scanIndexForward) {
        this.scanIndexForward = scanIndexForward;
    }

    public DynamoDBQueryExpression<T> withScanIndexForward(boolean scanIndexForward) {
        setScanIndexForward(scanIndexForward);
        return this;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public DynamoDBQueryExpression<T> withLimit(Integer limit) {
        setLimit(limit);
        return this;
    }

    public Map<String, Condition> getRangeKeyConditions() {
        return rangeKeyConditions;
    }

    public DynamoDBQueryExpression<T> withRangeKeyCondition(String attributeName, Condition condition) {
        if (rangeKeyConditions == null) {
            rangeKeyConditions = new LinkedHashMap<String, Condition>();
        }
        rangeKeyConditions.put(attributeName, condition);
        return this;
    }

    public Map<String, AttributeValue> getExclusiveStartKey() {
        return exclusiveStartKey;
    }

    public void setExclusiveStartKey(Map<String, AttributeValue> exclusiveStartKey) {
        this.exclusiveStartKey = exclusiveStartKey;
    }

    public DynamoDBQueryExpression<T> withExclusiveStartKey(Map<String, AttributeValue> exclusiveStartKey) {
        setExclusiveStartKey(exclusiveStartKey);
        return this;
    }
}
