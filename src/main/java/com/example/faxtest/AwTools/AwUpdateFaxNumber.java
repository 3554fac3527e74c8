/*
 * Maps userID, faxNumber, faxCreateAt and rec_isRelease of a TinyFaxAndroidUser item for
 * DynamoDBMapper, keyed by userID. Besides the table key, it declares faxNumber as the hash key of
 * faxNumber-index and rec_isRelease as the hash key of rec_isRelease-rec_dueDate-index. The same
 * object can therefore back queries on those global secondary indexes as well as writes to the
 * user item.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: Object for updating the fax number
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateFaxNumber {
    private String userID;
    private String faxCreateAt;
    private String faxNumber;
    /**
     * An int, so it is never null. A save without setRec_isRelease writes 0 into this index hash
     * key attribute.
     */
    private int rec_isRelease;

    @DynamoDBAttribute(attributeName = "faxCreateAt")
    public String getFaxCreateAt() {
        return faxCreateAt;
    }

    @DynamoDBIndexHashKey(attributeName = "faxNumber",
            globalSecondaryIndexName = "faxNumber-index")
    public String getFaxNumber() {
        return faxNumber;
    }

    @DynamoDBIndexHashKey(attributeName = "rec_isRelease",
            globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public int getRec_isRelease() {
        return rec_isRelease;
    }

    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setFaxCreateAt(String faxCreateAt) {
        this.faxCreateAt = faxCreateAt;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public void setRec_isRelease(int rec_isRelease) {
        this.rec_isRelease = rec_isRelease;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
