/*
 * Maps a full item of the TinyFaxAndroidFaxinfo table, keyed by faxID. An item holds the fax
 * numbers and names, file path and thumbnail, subject, cost, status, folder placement, delete and
 * trash flags and delivery time. AwDeleteFax maps the same table with the same keys but only five
 * of these attributes, so objects of either class with one faxID address the same item. The
 * userID-updateAt-index global secondary index, keyed by userID and updateAt, serves queries for
 * one user's faxes ordered by updateAt. Every getter carries a mapping annotation, every setter
 * only assigns its field, and DynamoDBMapper calls them on load and save.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidFaxinfo")
public class AwFaxTable {

    /**
     * faxID is the table hash key and userID the hash key of userID-updateAt-index; both start
     * null, and faxID must be set before a save or load.
     */
    private String faxID, userID;
    /**
     * All these strings start null; updateAt doubles as the index range key, while date here is an
     * ordinary attribute.
     */
    private String date, fromNumber, toNumber, error, path, subject, updateAt, toName, fromName, thumbnail, email, areaCode, comment, notice, folderID;
    /**
     * pages, isClear, inFolder, isDelete, toTrash and folderType are given 0 explicitly; type,
     * cost, status, hasCover and isInterfax get 0 as Java's default. So each holds 0 until set and
     * none can be null.
     */
    private int type, pages = 0, cost, status, isClear = 0, inFolder = 0, isDelete = 0, hasCover, isInterfax, toTrash = 0, folderType = 0;
    /**
     * Starts at 0, a number attribute, until setDeliveredAt replaces it.
     */
    private long deliveredAt = 0;

    @DynamoDBAttribute(attributeName = "areaCode")
    public String getAreaCode() {
        return areaCode;
    }

    @DynamoDBAttribute(attributeName = "comment")
    public String getComment() {
        return comment;
    }

    @DynamoDBAttribute(attributeName = "cost")
    public int getCost() {
        return cost;
    }

    @DynamoDBAttribute(attributeName = "date")
    public String getDate() {
        return date;
    }

    @DynamoDBAttribute(attributeName = "deliveredAt")
    public long getDeliveredAt() {
        return deliveredAt;
    }

    @DynamoDBAttribute(attributeName = "email")
    public String getEmail() {
        return email;
    }

    @DynamoDBAttribute(attributeName = "error")
    public String getError() {
        return error;
    }

    /**
     * Table hash key; AwDeleteFax maps the same attribute, so both classes reach one item for a
     * given faxID.
     */
    @DynamoDBHashKey(attributeName = "faxID")
    public String getFaxID() {
        return faxID;
    }

    @DynamoDBAttribute(attributeName = "folderID")
    public String getFolderID() {
        return folderID;
    }

    @DynamoDBAttribute(attributeName = "folderType")
    public int getFolderType() {
        return folderType;
    }

    @DynamoDBAttribute(attributeName = "fromName")
    public String getFromName() {
        return fromName;
    }

    @DynamoDBAttribute(attributeName = "fromNumber")
    public String getFromNumber() {
        return fromNumber;
    }

    @DynamoDBAttribute(attributeName = "hasCover")
    public int getHasCover() {
        return hasCover;
    }

    @DynamoDBAttribute(attributeName = "inFolder")
    public int getInFolder() {
        return inFolder;
    }

    @DynamoDBAttribute(attributeName = "isClear")
    public int getIsClear() {
        return isClear;
    }

    /**
     * Same stored attribute that AwDeleteFax reads and writes through its own isDelete property.
     */
    @DynamoDBAttribute(attributeName = "isDelete")
    public int getIsDelete() {
        return isDelete;
    }

    @DynamoDBAttribute(attributeName = "isInterfax")
    public int getIsInterfax() {
        return isInterfax;
    }

    @DynamoDBAttribute(attributeName = "notice")
    public String getNotice() {
        return notice;
    }

    @DynamoDBAttribute(attributeName = "pages")
    public int getPages() {
        return pages;
    }

    @DynamoDBAttribute(attributeName = "path")
    public String getPath() {
        return path;
    }

    @DynamoDBAttribute(attributeName = "status")
    public int getStatus() {
        return status;
    }

    @DynamoDBAttribute(attributeName = "subject")
    public String getSubject() {
        return subject;
    }

    @DynamoDBAttribute(attributeName = "thumbnail")
    public String getThumbnail() {
        return thumbnail;
    }

    @DynamoDBAttribute(attributeName = "toName")
    public String getToName() {
        return toName;
    }

    @DynamoDBAttribute(attributeName = "toNumber")
    public String getToNumber() {
        return toNumber;
    }

    /**
     * Also shared with AwDeleteFax under the same attribute name.
     */
    @DynamoDBAttribute(attributeName = "toTrash")
    public int getToTrash() {
        return toTrash;
    }

    @DynamoDBAttribute(attributeName = "type")
    public int getType() {
        return type;
    }

    /**
     * Range key of userID-updateAt-index; as a string it sorts by character comparison, so a query
     * returns a user's faxes in lexicographic order of updateAt, with "10" ahead of "9".
     */
    @DynamoDBIndexRangeKey(attributeName = "updateAt", globalSecondaryIndexName = "userID-updateAt-index")
    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * Hash key of userID-updateAt-index; a query with one userID returns that user's faxes.
     */
    @DynamoDBIndexHashKey(attributeName = "userID", globalSecondaryIndexName = "userID-updateAt-index")
    public String getUserID() {
        return userID;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeliveredAt(long deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFaxID(String faxID) {
        this.faxID = faxID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public void setHasCover(int hasCover) {
        this.hasCover = hasCover;
    }

    public void setInFolder(int inFolder) {
        this.inFolder = inFolder;
    }

    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsInterfax(int isInterfax) {
        this.isInterfax = isInterfax;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public void setToTrash(int toTrash) {
        this.toTrash = toTrash;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
