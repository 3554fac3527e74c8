/*
 * Maps one row of a DynamoDB table for DynamoDBMapper. The key and attribute annotations sit on
 * the getters, and the mapper pairs each getter with the setter of the same name to read and write
 * the six fields. Rows are keyed by account alone, so no two rows share an account value.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidBlackList")
public class AwBlackList {

    private String account;
    private String identityID;
    /**
     * isBanned and upload are stored as numbers, and an int field that was never set is saved as
     * 0.
     */
    private int isBanned;
    private String updatedAt;
    private int upload;
    private String uuid;

    /**
     * Account is the whole primary key, so saving an object whose account matches an existing row
     * replaces that row's mapped attributes.
     */
    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey(attributeName = "Account")
    public String getAccount() {
        return account;
    }

    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "identityID")
    public String getIdentityID() {
        return identityID;
    }


    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "isBanned")
    public int getIsBanned() {
        return isBanned;
    }

    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "updatedAt")
    public String getUpdatedAt() {
        return updatedAt;
    }

    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "upload")
    public int getUpload() {
        return upload;
    }

    @com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute(attributeName = "uuid")
    public String getUuid() {
        return uuid;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setIdentityID(String identityID) {
        this.identityID = identityID;
    }


    public void setIsBanned(int isBanned) {
        this.isBanned = isBanned;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }



}
