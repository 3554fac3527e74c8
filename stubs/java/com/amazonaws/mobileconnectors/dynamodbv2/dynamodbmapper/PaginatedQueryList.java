package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served): the lazy
 * result of DynamoDBMapper.query, one service page at a time.
 */
public class PaginatedQueryList<T> extends PaginatedList<T> {
    private final DynamoDBMapper mapper;
    private final Class<T> clazz;
    private final DynamoDBQueryExpression<?> expression;
    private Map<String, AttributeValue> nextKey;
    private boolean started = false;

    /**
     * The AWS mapper's list queries its first page when it is built; this one waits for the first
     * get or size.
     */
    PaginatedQueryList(DynamoDBMapper mapper, Class<T> clazz, DynamoDBQueryExpression<?> expression) {
        this.mapper = mapper;
        this.clazz = clazz;
        this.expression = expression;
        this.nextKey = expression.getExclusiveStartKey();
    }

    @Override
    protected boolean fetchNextPage(List<T> into) {
        if (started && nextKey == null) {
            return false;
        }
        started = true;
        QueryResultPage<T> page = mapper.queryPage(clazz, expression, nextKey);
        into.addAll(page.getResults());
        nextKey = page.getLastEvaluatedKey();
        return true;
    }
}
