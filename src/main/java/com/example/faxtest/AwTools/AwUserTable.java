/*
 * Maps one user's item in the DynamoDB table TinyFaxAndroidUser for the AWS mobile DynamoDB
 * mapper, which reads and writes each attribute through an annotated getter and its matching
 * setter. Items are keyed by userID, and two global secondary indexes let them also be found by
 * faxNumber, or by rec_isRelease together with rec_dueDate. Fields fall into account and device
 * state, subscription purchase data, fax data, notification and deletion flags, and a set of rec_
 * fields that repeat the purchase fields under a prefix. Every method only returns or assigns its
 * own field.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * UpdateMoveData names the same table, so both classes map the same items; changing the name here
 * alone would point the two classes at different tables.
 */
@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUserTable {

    /**
     * userID is the primary hash key, so it must be set before this object is saved or loaded as a
     * single item.
     */
    private String userID;  //userID
    private String accountID;  //accountID
    private String deviceToken;  //deviceToken

    /**
     * These initial values stand when a new object is saved without setting them. They also stand
     * when a loaded item lacks the attribute, since the mapper then leaves the field as it was
     * constructed.
     */
    private int isBanned = 0;
    private int moveData = 0;
    private String filter = "google";

    //UserType Data
    private int accountType;
    /**
     * Int and long fields without an initializer hold 0 until set and can never be null, so a save
     * carries 0 rather than no value.
     */
    private long subscribeAt;
    private long dueDate;
    private String updateAt;
    private String createAt;
    private  String email;

    //나의 구매 데이터
    private int isRenewing;
    private String subscriptionId;
    private String purchaseToken;
    private String purchaseOrderId;

    /**
     * faxNumber is the hash key of faxNumber-index. DynamoDB indexes only items that hold the key
     * attribute, so a user whose faxNumber is null is not found through that index.
     */
    private String faxNumber;     // indexKey 적용
    /**
     * faxCreateAt starts as the string "0" rather than null, so a new item saves that value until
     * a real one is set.
     */
    private String faxCreateAt = "0";

    private String push;

    private int deleteAccount = 0;

    private int caller_id;

    //recovery data
    private String rec_purchaseToken;
    /**
     * Each rec_ field has the same type as the purchase field of the same name, kept as a separate
     * attribute so that both sets can hold different values at once.
     */
    private String rec_purchaseOrderId;
    private String rec_subscriptionId;
    private long rec_subscribeAt;
    private long rec_dueDate;
    private int rec_isRenewing;

    /**
     * rec_isRelease is the hash key and rec_dueDate the range key of one index. A query therefore
     * fixes a single rec_isRelease value, for example 0, and can then take a range of rec_dueDate,
     * such as all values below a cutoff, returned in rec_dueDate order.
     */
    private int rec_isRelease;


    //userID
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }
    public void setUserID(String _userID) {
        this.userID = _userID;
    }

    /**
     * Each getter names its attribute explicitly, and every attribute name here is the same as its
     * field name.
     */
    @DynamoDBAttribute(attributeName = "accountID")
    public String getAccountID() {
        return accountID;
    }
    public void setAccountID(String accountID) {this.accountID = accountID;}

    @DynamoDBAttribute(attributeName = "deviceToken")
    public String getDeviceToken() {
        return deviceToken;
    }
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @DynamoDBAttribute(attributeName = "isBanned")
    public int getIsBanned() {
        return isBanned;
    }
    public void setIsBanned(int isBanned) {this.isBanned = isBanned;}

    /**
     * UpdateMoveData maps this same moveData attribute, so a change to its name or type must be
     * made in both classes.
     */
    @DynamoDBAttribute(attributeName = "moveData")
    public int getMoveData() {
        return moveData;
    }
    public void setMoveData(int moveData) {this.moveData = moveData;}

    @DynamoDBAttribute(attributeName = "filter")
    public String getFilter() {
        return filter;
    }
    public void setFilter(String filter) {this.filter = filter;}

    @DynamoDBAttribute(attributeName = "accountType")
    public int getAccountType() {
        return accountType;
    }
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    @DynamoDBAttribute(attributeName = "subscribeAt")
    public long getSubscribeAt() {
        return subscribeAt;
    }
    public void setSubscribeAt(long subscribeAt) {
        this.subscribeAt = subscribeAt;
    }

    @DynamoDBAttribute(attributeName = "dueDate")
    public long getDueDate(){ return dueDate;}
    /**
     * The value is stored exactly as passed; the setter converts nothing.
     */
    public void setDueDate(long timeMillis){this.dueDate = timeMillis;}

    @DynamoDBAttribute(attributeName = "updateAt")
    public String getUpdateAt() {
        return updateAt;
    }
    public void setUpdateAt(String updateAt){this.updateAt = updateAt;}

    @DynamoDBAttribute(attributeName = "createAt")
    public String getCreateAt() {return createAt;}
    public void setCreateAt(String createAt){this.createAt = createAt;}

    @DynamoDBAttribute(attributeName = "email")
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    //payment data
    @DynamoDBAttribute(attributeName = "isRenewing")
    public int getIsRenewing() {
        return isRenewing;
    }
    public void setIsRenewing(int isRenewing) {
        this.isRenewing = isRenewing;
    }

    @DynamoDBAttribute(attributeName = "purchaseOrderId")
    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }
    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    @DynamoDBAttribute(attributeName = "purchaseToken")
    public String getPurchaseToken() {
        return purchaseToken;
    }
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }


    @DynamoDBAttribute(attributeName = "subscriptionId")
    public String getSubscriptionId() {
        return subscriptionId;
    }
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    //FaxInfo
    @DynamoDBIndexHashKey(attributeName = "faxNumber", globalSecondaryIndexName = "faxNumber-index")
    public String getFaxNumber() {
        return faxNumber;
    }
    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    @DynamoDBAttribute(attributeName = "faxCreateAt")
    public String getFaxCreateAt() {
        return faxCreateAt;
    }
    public void setFaxCreateAt(String faxCreateAt) {
        this.faxCreateAt = faxCreateAt;
    }

    @DynamoDBAttribute(attributeName = "push")
    public String getPush() {
        return push;
    }
    public void setPush(String push) {
        this.push = push;
    }


    @DynamoDBAttribute(attributeName = "deleteAccount")
    public int getDeleteAccount() {
        return deleteAccount;
    }
    public void setDeleteAccount(int deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    /**
     * The attribute name keeps the underscore, so the getter and setter must keep it too for the
     * mapper to pair them.
     */
    @DynamoDBAttribute(attributeName = "caller_id")
    public int getCaller_id() {
        return caller_id;
    }
    public void setCaller_id(int caller_id) {
        this.caller_id = caller_id;
    }

    @DynamoDBAttribute(attributeName = "rec_purchaseToken")
    public String getRec_purchaseToken() {
        return rec_purchaseToken;
    }
    public void setRec_purchaseToken(String rec_purchaseToken){this.rec_purchaseToken = rec_purchaseToken;}

    @DynamoDBAttribute(attributeName = "rec_purchaseOrderId")
    public String getRec_purchaseOrderId() {return rec_purchaseOrderId;}
    public void setRec_purchaseOrderId(String rec_purchaseOrderId){this.rec_purchaseOrderId = rec_purchaseOrderId;}

    @DynamoDBAttribute(attributeName = "rec_subscriptionId")
    public String getRec_subscriptionId() {
        return rec_subscriptionId;
    }
    public void setRec_subscriptionId(String rec_subscriptionId) {
        this.rec_subscriptionId = rec_subscriptionId;
    }

    @DynamoDBAttribute(attributeName = "rec_subscribeAt")
    public long getRec_subscribeAt() {
        return rec_subscribeAt;
    }
    public void setRec_subscribeAt(long rec_subscribeAt) {
        this.rec_subscribeAt = rec_subscribeAt;
    }

    /**
     * This setter sits apart from its getter, which carries the index range-key annotation further
     * down. The mapper pairs the two by property name, so renaming one without the other would
     * break loading of rec_dueDate.
     */
    public void setRec_dueDate(long timeMillis){this.rec_dueDate = timeMillis;}

    //recovery data
    @DynamoDBAttribute(attributeName = "rec_isRenewing")
    public int getRec_isRenewing() {
        return rec_isRenewing;
    }
    public void setRec_isRenewing(int rec_isRenewing) {this.rec_isRenewing = rec_isRenewing;}

    // rec_isRelease + rec_dueDate form the "rec_isRelease-rec_dueDate-index" global secondary index
    @DynamoDBIndexRangeKey(attributeName = "rec_dueDate",
            globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public long getRec_dueDate(){ return rec_dueDate;}


    /**
     * Because the field is an int it is never null, and it reads 0 when never set, so items saved
     * through this class always hold a value for this index hash key.
     */
    @DynamoDBIndexHashKey(attributeName = "rec_isRelease",
            globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public int getRec_isRelease() {return rec_isRelease;}
    public void setRec_isRelease(int rec_isRelease){ this.rec_isRelease = rec_isRelease;}

}
