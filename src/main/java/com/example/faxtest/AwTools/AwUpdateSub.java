/*
 * Maps the subscription attributes without the rec_ prefix, together with updateAt, of a
 * TinyFaxAndroidUser item for DynamoDBMapper, keyed by userID. They are the unprefixed
 * counterparts of the fields in AwUpdateReceiveSub. Unlike the rec_ classes, none of its
 * attributes is declared as an index key, so dueDate here is a plain attribute.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: update subscription data
 *
 */


@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateSub {
    /**
     * The six subscription fields are public, but the mapper goes through the annotated getters,
     * so direct assignment and the setters feed a save in the same way.
     */
    public String purchaseToken;
    public String purchaseOrderId;
    /**
     * subscribeAt, isRenewing and dueDate are primitives, so they are never null and are written
     * as 0 if their setters are never called.
     */
    public long subscribeAt;
    public String subscriptionId;
    public int isRenewing;
    public long dueDate;
    private String userID;
    private String updateAt;

    @DynamoDBAttribute(attributeName = "dueDate")
    public long getDueDate() {
        return dueDate;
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

    @DynamoDBAttribute(attributeName = "subscribeAt")
    public long getSubscribeAt() {
        return subscribeAt;
    }

    @DynamoDBAttribute(attributeName = "subscriptionId")
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * userID must be set before any save or load, because it is the item key.
     */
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

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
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
