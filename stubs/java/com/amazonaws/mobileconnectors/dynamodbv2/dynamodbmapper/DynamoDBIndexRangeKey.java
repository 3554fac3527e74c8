package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served): marks a
 * getter as the range key of the global secondary index globalSecondaryIndexName. The attribute
 * is stored like any other.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamoDBIndexRangeKey {
    String attributeName() default "";

    String globalSecondaryIndexName() default "";
}
