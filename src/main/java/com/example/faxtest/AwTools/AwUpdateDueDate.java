/*
 * Maps userID, updateAt, dueDate and isRenewing of a TinyFaxAndroidUser item for DynamoDBMapper,
 * keyed by userID, so the due date and the renewal flag are written together.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: object for updating the due date
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateDueDate {
    private String userID;
    private String updateAt;
    private int isRenewing;
    /**
     * Stored as a long under the attribute dueDate. Being primitive, it defaults to 0 and is
     * written as 0 if setDueDate is never called.
     */
    private long dueDate;

    /**
     * A caller that sets only dueDate therefore also writes isRenewing as 0 on save.
     */
    public AwUpdateDueDate(){ isRenewing = 0; }

    @DynamoDBAttribute(attributeName = "dueDate")
    public long getDueDate() {
        return dueDate;
    }

    @DynamoDBAttribute(attributeName = "isRenewing")
    public int getIsRenewing() {
        return isRenewing;
    }

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setIsRenewing(int isRenewing) {
        this.isRenewing = isRenewing;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
