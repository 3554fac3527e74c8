/*
 * Maps one credit entry for DynamoDBMapper. Each row is keyed by its own creditID, and a global
 * secondary index on userID and createAt lets one user's entries be queried in createAt order.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidCredit")
public class AwCreditsTable {

    private String userID;
    private int credit;
    private String createAt;
    private String uuid;

    /**
     * The Java field is named credit, but the stored attribute is credits.
     */
    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "credits")
    public int getCredit() {
        return credit;
    }

    @DynamoDBIndexHashKey(attributeName = "userID", globalSecondaryIndexName = "userID-createAt-index")
    public String getUserID() {
        return userID;
    }

    @DynamoDBIndexRangeKey(attributeName = "createAt", globalSecondaryIndexName = "userID-createAt-index")
    public String getCreateAt() {
        return createAt;
    }

    /**
     * The uuid field is stored under creditID and is the table's hash key, so it must be set
     * before a save.
     */
    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey(attributeName = "creditID")
    public String getUuid() {
        return uuid;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
