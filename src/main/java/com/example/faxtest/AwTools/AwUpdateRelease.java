package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: object for updating release state of the fax number
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateRelease {
    /**
     * rec_isRelease is the hash key of rec_isRelease-rec_dueDate-index, so changing it moves the
     * row between groups of that index. It is a primitive written as 0 when unset.
     */
    private String userID;
    private int rec_isRelease;
    private String updateAt;

    @DynamoDBIndexHashKey(attributeName = "rec_isRelease",
            globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public int getRec_isRelease() {
        return rec_isRelease;
    }

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt(){
        return updateAt;
    }

    /**
     * userID must be set before saving, as it is the table hash key.
     */
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setRec_isRelease(int rec_isRelease) {
        this.rec_isRelease = rec_isRelease;
    }
    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

}
