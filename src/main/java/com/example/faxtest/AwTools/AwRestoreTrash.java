/*
 * Holds the fields of one fax's trash or restore state as a plain bean. toTrash and isDelete start
 * at 0 through their initialisers, inFolder starts at the int default of 0, and the string fields
 * stay null until their setters run. Unlike the other classes in this package, it carries no
 * DynamoDB mapping annotations, so nothing here ties it to a table or key.
 */
package com.example.faxtest.AwTools;

public class AwRestoreTrash {

    private int toTrash = 0;
    private int isDelete = 0;
    private int inFolder;
    private String faxID;
    private String folderID;
    private String updateAt;
    private String path;
    private String userID;

    public String getFaxID() {
        return faxID;
    }
    public String getFolderID() {
        return folderID;
    }

    public int getInFolder() {
        return inFolder;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public String getPath() {
        return path;
    }

    public int getToTrash() {
        return toTrash;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getUserID() {
        return userID;
    }

    public void setFaxID(String faxID) {
        this.faxID = faxID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public void setInFolder(int inFolder) {
        this.inFolder = inFolder;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setToTrash(int toTrash) {
        this.toTrash = toTrash;
    }

    /**
     * The parameter is named createAt, but its value goes into updateAt, and getUpdateAt returns
     * it.
     */
    public void setUpdateAt(String createAt) {
        this.updateAt = createAt;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
