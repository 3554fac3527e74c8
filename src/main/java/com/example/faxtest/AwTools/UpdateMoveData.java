/*
 * Maps only the userID key and the moveData attribute of the same table that AwUserTable maps, so
 * the mapper handles just those two attributes of a user's item through this class. A new instance
 * carries moveData 0 until it is set, and userID must be set to address an item.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidUser")
public class UpdateMoveData {

    private String userID;  //userID

    private int moveData = 0;

    //userID
    @DynamoDBHashKey(attributeName = "userID")
    public String getUserID() {
        return userID;
    }
    public void setUserID(String _userID) {
        this.userID = _userID;
    }

    @DynamoDBAttribute(attributeName = "moveData")
    public int getMoveData() {
        return moveData;
    }
    public void setMoveData(int moveData) {this.moveData = moveData;}
}
