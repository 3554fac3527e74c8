package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served): marks the
 * getter of the table's hash key, stored under attributeName (the property name when empty).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamoDBHashKey {
    String attributeName() default "";
}
