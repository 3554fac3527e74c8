/*
 * Maps a narrow view of a TinyFaxAndroidUser item for DynamoDBMapper: only userID as the hash key,
 * plus isBanned and updateAt. A save through it therefore writes just those attributes of the item
 * keyed by userID.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: Object for updating the banned state of a user
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwSetBlackList {
    private int isBanned;
    private String updateAt;
    private String userID;

    /**
     * isBanned is a primitive and can never be null, so a save always writes a number. A new
     * instance writes 0 unless setIsBanned runs first.
     */
    public AwSetBlackList(){ isBanned = 0; }

    @DynamoDBAttribute(attributeName = "isBanned")
    public int getIsBanned() {
        return isBanned;
    }
    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }
    public void setIsBanned(int isBanned) {
        this.isBanned = isBanned;
    }
    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

}
