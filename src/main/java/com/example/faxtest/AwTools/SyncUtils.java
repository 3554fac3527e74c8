/*
 * Builds the JSON text for push settings: two integer flags always, with the second argument
 * stored under emailNotifi, plus the email address only when one is given.
 */
package com.example.faxtest.AwTools;

import android.text.TextUtils;

import org.json.JSONObject;

public class SyncUtils {
    public static String setPushData(int push, int pushAll, String pushEmail){
        try{
            JSONObject pushData = new JSONObject();
            pushData.put("pushNotifi", push);
            pushData.put("emailNotifi", pushAll);

            // Null and "" both skip pushEmail, so setPushData(1, 0, "") gives
            // {"pushNotifi":1,"emailNotifi":0}.
            if(!TextUtils.isEmpty(pushEmail)){
                pushData.put("pushEmail", pushEmail);
            }
            return pushData.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only if building the JSON throws; the caller then gets null instead of a string.
        return null;
    }
}
