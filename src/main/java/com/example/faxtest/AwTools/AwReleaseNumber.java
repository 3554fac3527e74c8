/*
 * Maps a narrow view of a TinyFaxAndroidUser item, keyed by userID like AwDeleteAccount, holding
 * only the release flag and the update time.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwReleaseNumber {

    /**
     * Starts at 0, so an instance holds rec_isRelease as 0 unless setIsRelease changes it.
     */
    private int isRelease = 0;
    private String userID, updateAt;

    /**
     * The property is isRelease, but the stored attribute is rec_isRelease. That is the same
     * attribute AwDeleteAccount maps through getRec_isRelease, and the hash key of
     * rec_isRelease-rec_dueDate-index.
     */
    @DynamoDBIndexHashKey(attributeName = "rec_isRelease", globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public int getIsRelease() {
        return isRelease;
    }
    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setIsRelease(int isRelease) {
        this.isRelease = isRelease;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
