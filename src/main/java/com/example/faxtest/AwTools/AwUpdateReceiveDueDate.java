/*
 * Maps userID, updateAt, rec_dueDate and rec_isRenewing of a TinyFaxAndroidUser item for
 * DynamoDBMapper, keyed by userID. rec_dueDate is declared as the range key of
 * rec_isRelease-rec_dueDate-index, so items read through that index are sorted by it within each
 * rec_isRelease value.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * @description: object for updating receiving due date
 *
 */

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class AwUpdateReceiveDueDate {
    private String userID;
    private String updateAt;
    private int rec_isRenewing;
    private long rec_dueDate;

    public AwUpdateReceiveDueDate(){ rec_isRenewing = 0; }

    @DynamoDBIndexRangeKey(attributeName = "rec_dueDate",
            globalSecondaryIndexName = "rec_isRelease-rec_dueDate-index")
    public long getRec_dueDate() {
        return rec_dueDate;
    }

    /**
     * Neither this getter nor getUpdateAt has a mapping annotation. The mapper still maps a getter
     * and setter pair, taking the attribute name from the property.
     */
    public int getRec_isRenewing() {
        return rec_isRenewing;
    }

    public String getUpdateAt(){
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

    public void setUpdateAt(String updateAt) { this.updateAt = updateAt; }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
