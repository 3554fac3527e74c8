/*
 * Maps a narrow view of a TinyFaxAndroidUser item, keyed by userID like AwDeleteAccount, covering
 * only the isDubious flag and the update time.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwDubiousUser {

    private String userID, updateAt;
    /**
     * Public and starting at 0, so callers can read or assign it directly as well as through
     * getIsDubious and setIsDubious.
     */
    public int isDubious = 0;

    @DynamoDBAttribute(attributeName = "isDubious")
    public int getIsDubious() {
        return isDubious;
    }
    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }
    /**
     * Same hash key attribute as AwDeleteAccount and AwReleaseNumber, so one userID reaches the
     * same stored item.
     */
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setIsDubious(int isDubious) {
        this.isDubious = isDubious;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
