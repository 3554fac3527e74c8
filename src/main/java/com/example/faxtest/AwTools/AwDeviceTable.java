/*
 * Maps an item of the TinyFaxAndroidDevice table that holds only its deviceID hash key, so a save
 * or load through this class touches that one attribute alone.
 */
package com.example.faxtest.AwTools;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TinyFaxAndroidDevice")
public class AwDeviceTable {

   private String deviceID;

   @DynamoDBHashKey(attributeName = "deviceID")
   public String getDeviceID() {
      return deviceID;
   }

   public void setDeviceID(String deviceID) {
      this.deviceID = deviceID;
   }
}
