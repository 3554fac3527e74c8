/*
 * Maps the rec_ purchase and subscription attributes of a TinyFaxAndroidUser item, plus updateAt,
 * for DynamoDBMapper, keyed by userID. Its fields, attribute names and index mapping match
 * AwUpdateReceiveSub exactly, so either class writes the same set of attributes. rec_dueDate
 * doubles as the range key of rec_isRelease-rec_dueDate-index.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: update purchased data after purchase
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateReveiceData {
    /**
     * The six rec_ fields are public, yet the mapper reads them only through the getters, so
     * assigning a field directly or through its setter gives the same saved result. Their long and
     * int members are never null and default to 0.
     */
    public String rec_purchaseToken;
    public String rec_purchaseOrderId;
    public long rec_subscribeAt;
    public String rec_subscriptionId;
    public int rec_isRenewing;
    public long rec_dueDate;
    private String userID;
    /**
     * updateAt and userID are the only private fields. userID must be set before a save, because
     * it is the table hash key.
     */
    private String updateAt;

    /**
     * As the range key of rec_isRelease-rec_dueDate-index, this value decides where the item sorts
     * among items sharing its rec_isRelease value in queries on that index.
     */
    @DynamoDBIndexRangeKey(attributeName = "rec_dueDate",
            globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public long getRec_dueDate() {
        return rec_dueDate;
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

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setRec_dueDate(long rec_dueDate) {
        this.rec_dueDate = rec_dueDate;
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

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
