/*
 * Plain holder for a rule's id, update time and delete flag; unlike the other classes here it
 * carries no DynamoDB mapping annotations, so it names no table or key.
 */
package com.example.faxtest.AwTools;

public class AwDeleteFaxRule {
    private String rule_id, updateAt;
    private int isDelete;

    public int getIsDelete() {
        return isDelete;
    }

    public String getRule_id() {
        return rule_id;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
