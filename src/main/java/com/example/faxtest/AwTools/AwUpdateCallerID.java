/*
 * Maps userID, updateAt and caller_id of a TinyFaxAndroidUser item for DynamoDBMapper, keyed by
 * userID, so the caller id setting can be written without modeling the rest of the user record.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: Object for updating the caller id setting
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateCallerID {
    private String userID;
    private String updateAt;
    /**
     * As an int, caller_id has no null state. An instance whose setter was never called still
     * carries 0, and a save writes that 0.
     */
    private int caller_id;

    @DynamoDBAttribute(attributeName = "caller_id")
    public int getCaller_id() {
        return caller_id;
    }

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }
    public void setCaller_id(int caller_id) { this.caller_id = caller_id;}
    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

}
