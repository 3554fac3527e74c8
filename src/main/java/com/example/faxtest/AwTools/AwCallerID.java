/*
 * Maps a row keyed by userID for DynamoDBMapper, reading and writing only caller_id and updateAt
 * through the annotated getters and their matching setters.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwCallerID {
    private int caller_id;
    private String updateAt;
    private String userID;

    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "caller_id")
    public int getCaller_id() {
        return caller_id;
    }
    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }
    /**
     * userID is the only key, so each user has at most one row here.
     */
    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setCaller_id(int caller_id) {
        this.caller_id = caller_id;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
