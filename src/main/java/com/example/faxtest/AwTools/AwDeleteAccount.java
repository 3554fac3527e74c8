/*
 * Maps one item of the TinyFaxAndroidUser table onto a bean, keyed by userID, which DynamoDBMapper
 * fills through the setters and reads through the annotated getters. Besides the account's own
 * purchase, subscription, device and fax-number attributes, it carries a second set prefixed rec_
 * that keys the rec_isRelease-rec_dueDate-index. AwDubiousUser and AwReleaseNumber map the same
 * table with the same userID key. Each of the three classes loads and writes only the attributes
 * it declares. No method calls another; getters and setters only copy fields.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwDeleteAccount {

    /**
     * Table hash key (see getUserID); it must be non-null before the mapper can save or load an
     * item.
     */
    private String userID;
    /**
     * Starts as "google", so a new instance holds that filter value until setFilter replaces it.
     */
    private String filter = "google";
    /**
     * Only faxCreateAt has an initializer, the string "0"; the other five strings start null.
     */
    private String purchaseToken, purchaseOrderId, deviceToken, faxNumber, faxCreateAt = "0", subscriptionId;
    /**
     * Only deleteAccount has an initializer: it starts at 1, while isRenewing starts at Java's
     * default of 0.
     */
    private int isRenewing, deleteAccount = 1;
    /**
     * Both longs start at 0 until set, and as primitives they can never be null.
     */
    private long dueDate, subscribeAt;

    @DynamoDBAttribute(attributeName = "deleteAccount")
    public int getDeleteAccount() {
        return deleteAccount;
    }

    @DynamoDBAttribute(attributeName = "deviceToken")
    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Stored as a number here, while AwReceiveUserDue keeps a dueDate as a string in its own
     * table.
     */
    @DynamoDBAttribute(attributeName = "dueDate")
    public long getDueDate() {
        return dueDate;
    }

    @DynamoDBAttribute(attributeName = "faxCreateAt")
    public String getFaxCreateAt() {
        return faxCreateAt;
    }

    /**
     * faxNumber is the hash key of the faxNumber-index global secondary index, so a query on that
     * index finds user items by fax number instead of by userID.
     */
    @DynamoDBIndexHashKey(attributeName = "faxNumber", globalSecondaryIndexName = "faxNumber-index")
    public String getFaxNumber() {
        return faxNumber;
    }

    @DynamoDBAttribute(attributeName = "filter")
    public String getFilter() {
        return filter;
    }

    @DynamoDBAttribute(attributeName = "isRenewing")
    public int getIsRenewing() {
        return isRenewing;
    }

    @DynamoDBAttribute(attributeName = "purchaseOrderId")
    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    @DynamoDBAttribute(attributeName = "purchaseToken")
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * The rec_ fields form a second block; rec_isRelease and rec_dueDate together key the
     * rec_isRelease-rec_dueDate-index.
     */
    private long rec_dueDate;
    private int rec_isRelease, rec_isRenewing;
    private String rec_purchaseOrderId, rec_purchaseToken, rec_subscriptionId;
    private long rec_subscribeAt;

    /**
     * Range key of rec_isRelease-rec_dueDate-index; as a long it is a number attribute, so within
     * one rec_isRelease value items sort numerically by rec_dueDate.
     */
    @DynamoDBIndexRangeKey(attributeName = "rec_dueDate", globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public long getRec_dueDate() {
        return rec_dueDate;
    }

    /**
     * Hash key of that index; AwReleaseNumber maps the same stored attribute through getIsRelease,
     * so both classes read and write one value.
     */
    @DynamoDBIndexHashKey(attributeName = "rec_isRelease", globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public int getRec_isRelease() {
        return rec_isRelease;
    }

    @DynamoDBAttribute(attributeName = "rec_isRenewing")
    public int getRec_isRenewing() {
        return rec_isRenewing;
    }

    @DynamoDBAttribute(attributeName = "rec_purchaseOrderId")
    public String getRec_purchaseOrderId() {
        return rec_purchaseOrderId;
    }

    @DynamoDBAttribute(attributeName = "rec_purchaseToken")
    public String getRec_purchaseToken() {
        return rec_purchaseToken;
    }

    @DynamoDBAttribute(attributeName = "rec_subscribeAt")
    public long getRec_subscribeAt() {
        return rec_subscribeAt;
    }

    @DynamoDBAttribute(attributeName = "rec_subscriptionId")
    public String getRec_subscriptionId() {
        return rec_subscriptionId;
    }

    @DynamoDBAttribute(attributeName = "subscribeAt")
    public long getSubscribeAt() {
        return subscribeAt;
    }

    @DynamoDBAttribute(attributeName = "subscriptionId")
    public String getSubscriptionId() {
        return subscriptionId;
    }

    private String updateAt;

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * Table hash key; AwDubiousUser and AwReleaseNumber map the same attribute, so objects of any
     * of the three classes with one userID address the same item.
     */
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    /**
     * Replaces the initial value of 1 set at the field.
     */
    public void setDeleteAccount(int deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setFaxCreateAt(String faxCreateAt) {
        this.faxCreateAt = faxCreateAt;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setIsRenewing(int isRenewing) {
        this.isRenewing = isRenewing;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setRec_dueDate(long rec_dueDate) {
        this.rec_dueDate = rec_dueDate;
    }

    public void setRec_isRelease(int rec_isRelease) {
        this.rec_isRelease = rec_isRelease;
    }

    public void setRec_isRenewing(int rec_isRenewing) {
        this.rec_isRenewing = rec_isRenewing;
    }

    public void setRec_purchaseOrderId(String rec_purchaseOrderId) {
        this.rec_purchaseOrderId = rec_purchaseOrderId;
    }

    public void setRec_purchaseToken(String rec_purchaseToken) {
        this.rec_purchaseToken = rec_purchaseToken;
    }

    public void setRec_subscribeAt(long rec_subscribeAt) {
        this.rec_subscribeAt = rec_subscribeAt;
    }

    public void setRec_subscriptionId(String rec_subscriptionId) {
        this.rec_subscriptionId = rec_subscriptionId;
    }

    public void setSubscribeAt(long subscribeAt) {
        this.subscribeAt = subscribeAt;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
