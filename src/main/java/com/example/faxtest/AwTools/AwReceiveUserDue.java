/*
 * Maps the FaxReceiverUsersDue table, keyed by userID, with an isiOS_platform flag and a due date
 * that together key the isiOS_platform-dueDate-index. A query on that index picks one platform
 * value and orders its users by dueDate.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "FaxReceiverUsersDue")
public class AwReceiveUserDue {
    /**
     * dueDate is a string here, unlike the long dueDate in AwDeleteAccount, so the index orders it
     * by character comparison.
     */
    private String userID ,dueDate;
    /**
     * Starts at 0 until set; as the index hash key it selects which group of users a query
     * returns.
     */
    private int isiOS_platform;

    @DynamoDBIndexRangeKey(attributeName = "dueDate", globalSecondaryIndexName = "isiOS_platform-dueDate-index")
    public String getDueDate() {
        return dueDate;
    }

    @DynamoDBIndexHashKey(attributeName = "isiOS_platform", globalSecondaryIndexName = "isiOS_platform-dueDate-index")
    public int getIsiOS_platform() {
        return isiOS_platform;
    }

    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setIsiOS_platform(int isiOS_platform) {
        this.isiOS_platform = isiOS_platform;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
