/*
 * Maps one item of the TinyFaxAndroidRule table, keyed by rule_id, with the rule's fax number,
 * type, group, page count and subscription time. The userID-date-index global secondary index is
 * keyed by userID and date. A query on it returns one user's rules ordered by date. The getters
 * and setters only copy fields; the mapper calls them when loading and saving.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidRule")
public class AwFaxRuleTable {

    private String rule_id;
    private String faxNumber;
    private String date;
    private String userID;
    /**
     * pages is set to 0 explicitly; type and group also start at 0 because they are int.
     */
    private int type, pages = 0, group;
    /**
     * Starts at 0 until set.
     */
    private long subscribeAt;

    /**
     * Range key of userID-date-index; date is a string, so rules within one user sort by character
     * comparison, with "10" ahead of "9".
     */
    @DynamoDBIndexRangeKey(attributeName = "date", globalSecondaryIndexName = "userID-date-index")
    public String getDate() {
        return date;
    }

    @DynamoDBAttribute(attributeName = "faxNumber")
    public String getFaxNumber() {
        return faxNumber;
    }

    @DynamoDBAttribute(attributeName = "group")
    public int getGroup() {
        return group;
    }

    @DynamoDBAttribute(attributeName = "pages")
    public int getPages() {
        return pages;
    }

    /**
     * Table hash key; it must be set before the mapper can save or load a rule.
     */
    @DynamoDBHashKey(attributeName = "rule_id")
    public String getRule_id() {
        return rule_id;
    }

    @DynamoDBAttribute(attributeName = "subscribeAt")
    public long getSubscribeAt() {
        return subscribeAt;
    }

    @DynamoDBAttribute(attributeName = "type")
    public int getType() {
        return type;
    }

    /**
     * Hash key of userID-date-index; a query with one userID returns that user's rules.
     */
    @DynamoDBIndexHashKey(attributeName = "userID", globalSecondaryIndexName = "userID-date-index")
    public String getUserID() {
        return userID;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    public void setSubscribeAt(long subscribeAt) {
        this.subscribeAt = subscribeAt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
    
}
