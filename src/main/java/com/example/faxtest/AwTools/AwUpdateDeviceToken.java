/*
 * Maps a TinyFaxAndroidUser item down to userID as the hash key, updateAt and deviceToken, so
 * DynamoDBMapper can change one user's stored device token. All three fields are strings and stay
 * null until their setters run.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: Object for execute for updating device token
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateDeviceToken {
    private String userID;
    private String updateAt;
    private String deviceToken;

    @DynamoDBAttribute(attributeName = "deviceToken")
    public String getDeviceToken() {
        return deviceToken;
    }

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * userID must be set before any save or load, because the mapper uses it as the item key.
     */
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
