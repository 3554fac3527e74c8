/*
 * Maps one row of the DynamoDB table FaxObjectList through the mobile DynamoDB mapper. Each
 * getter's annotation names the stored attribute, and the mapper uses the no-argument constructor
 * plus the setters to fill a loaded row. faxObjectID is the hash key, so two objects saved with
 * the same id write to the same row.
 */
package com.amazon.sns;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One sent fax waiting for its delivery push: the provider's fax id (hash key) with the push
 * endpoint of the sending device, so the backend can tell that device when the fax completes.
 * faxtype 0 is a sent fax; createAt is seconds (12 digits) "." milliseconds (3 digits).
 */
@DynamoDBTable(tableName = "FaxObjectList")
public class FaxObjectList {

    private String faxObjectID;
    private int faxtype;
    private String endpointArn;
    private String faxNumber;
    private String recipientName;
    /**
     * Stored as a string attribute, so comparisons on it are textual; the fixed 12-and-3 digit
     * layout keeps text order equal to time order.
     */
    private String createAt;
    private boolean filterversion;

    /**
     * The hash key must be non-null before a save, because DynamoDB rejects an item without its
     * key.
     */
    @DynamoDBHashKey(attributeName = "faxObjectID")
    public String getFaxObjectID() {
        return faxObjectID;
    }

    public void setFaxObjectID(String faxObjectID) {
        this.faxObjectID = faxObjectID;
    }

    @DynamoDBAttribute(attributeName = "faxtype")
    public int getFaxtype() {
        return faxtype;
    }

    public void setFaxtype(int faxtype) {
        this.faxtype = faxtype;
    }

    @DynamoDBAttribute(attributeName = "endpointArn")
    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    @DynamoDBAttribute(attributeName = "faxNumber")
    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    @DynamoDBAttribute(attributeName = "recipientName")
    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    @DynamoDBAttribute(attributeName = "createAt")
    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    @DynamoDBAttribute(attributeName = "filterversion")
    public boolean getFilterversion() {
        return filterversion;
    }

    public void setFilterversion(boolean filterversion) {
        this.filterversion = filterversion;
    }
}
