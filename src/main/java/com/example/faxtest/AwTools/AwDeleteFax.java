/*
 * Maps a narrow view of items in TinyFaxAndroidFaxinfo, the table AwFaxTable also maps, exposing
 * only the fax key, owner, delete and trash flags and update time. It declares the same faxID hash
 * key and the same userID-updateAt-index as AwFaxTable, so the two classes address the same items.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidFaxinfo")
public class AwDeleteFax {

    private String faxID;
    private String userID;
    /**
     * Starts at 0 like toTrash; both are int, so neither can be null.
     */
    private int isDelete;
    private int toTrash = 0;
    private String updateAt;

    @DynamoDBHashKey(attributeName = "faxID")
    public String getFaxID() {
        return faxID;
    }

    @DynamoDBAttribute(attributeName = "isDelete")
    public int getIsDelete() {
        return isDelete;
    }

    @DynamoDBAttribute(attributeName = "toTrash")
    public int getToTrash() {
        return toTrash;
    }

    /**
     * Range key of userID-updateAt-index; being a string, it orders one user's items by character
     * comparison, so "10" sorts before "9".
     */
    @DynamoDBIndexRangeKey(attributeName = "updateAt", globalSecondaryIndexName = "userID-updateAt-index")
    public String getUpdateAt() {
        return updateAt;
    }

    @DynamoDBIndexHashKey(attributeName = "userID", globalSecondaryIndexName = "userID-updateAt-index")
    public String getUserID() {
        return userID;
    }

    public void setFaxID(String faxID) {
        this.faxID = faxID;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setToTrash(int toTrash) {
        this.toTrash = toTrash;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
