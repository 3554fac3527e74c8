/*
 * Models the general profile attributes of a TinyFaxAndroidUser item for DynamoDBMapper, keyed by
 * userID, with one annotated getter per field. Several of its attributes, including isBanned,
 * caller_id, deviceToken and updateAt, are the same ones AwSetBlackList, AwUpdateCallerID and
 * AwUpdateDeviceToken write, so a save of this object sets those too. It models none of the
 * subscription or rec_ attributes.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * Table column Object
 * @description: Object that represent table column
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUserGeneralData {
    private int moveData;
    private String createAt;
    private String email;
    private String filter;
    private String updateAt;
    private String accountID;
    private String userID;
    private String push;
    private String deviceToken;
    /**
     * accountType is not set in the constructor, so it stays 0 unless setAccountType runs. The
     * string fields other than filter stay null until set.
     */
    private int accountType;
    private int isBanned;
    private int caller_id;




    /**
     * Gives new objects their starting values: isBanned, moveData and caller_id at 0 and filter at
     * the string google. A profile saved without calling those setters therefore carries these
     * values rather than leaving filter unset.
     */
    public AwUserGeneralData(){
        isBanned = 0;
        moveData = 0;
        filter = "google";
        caller_id = 0;
    }

    @DynamoDBAttribute(attributeName = "accountID")
    public String getAccountID() {
        return accountID;
    }

    @DynamoDBAttribute(attributeName = "accountType")
    public int getAccountType() {
        return accountType;
    }

    @DynamoDBAttribute(attributeName = "caller_id")
    public int getCaller_id() {
        return caller_id;
    }

    @DynamoDBAttribute(attributeName = "createAt")
    public String getCreateAt() {
        return createAt;
    }

    @DynamoDBAttribute(attributeName = "deviceToken")
    public String getDeviceToken() {
        return deviceToken;
    }

    @DynamoDBAttribute(attributeName = "email")
    public String getEmail() {
        return email;
    }

    @DynamoDBAttribute(attributeName = "filter")
    public String getFilter() {
        return filter;
    }

    @DynamoDBAttribute(attributeName = "isBanned")
    public int getIsBanned() {
        return isBanned;
    }


    @DynamoDBAttribute(attributeName = "moveData")
    public int getMoveData() {
        return moveData;
    }

    @DynamoDBAttribute(attributeName = "push")
    public String getPush() {
        return push;
    }

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * This is the only key the class declares, and every load or save needs it to be set.
     */
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCaller_id(int caller_id) {
        this.caller_id = caller_id;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setIsBanned(int isBanned) {
        this.isBanned = isBanned;
    }

    public void setMoveData(int moveData) {
        this.moveData = moveData;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
