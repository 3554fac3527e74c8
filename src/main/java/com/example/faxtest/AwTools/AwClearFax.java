/*
 * Maps a fax row for DynamoDBMapper, keyed by faxID, and carries an isClear number and an updateAt
 * string through the annotated getters and the setters of the same names.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidFaxinfo")
public class AwClearFax {

    private String faxID;
    private int isClear;
    private String updateAt;

    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "isClear")
    public int getIsClear() {
        return isClear;
    }
    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey(attributeName = "faxID")
    public String getFaxID() {
        return faxID;
    }
    /**
     * updateAt is declared as the range key of the userID-updateAt-index global secondary index,
     * so queries on that index order their results by this string.
     */
    @DynamoDBIndexRangeKey(attributeName = "updateAt", globalSecondaryIndexName = "userID-updateAt-index")
    public String getUpdateAt() {
        return updateAt;
    }

    public void setFaxID(String faxID) {
        this.faxID = faxID;
    }
    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }
    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }



}
