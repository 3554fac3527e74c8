// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): folder calls (GET <server>/2.0/folders/{id}).
package com.box.boxjavalibv2.resourcemanagers;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxFoldersManager {
    private final BoxClient client;

    public BoxFoldersManager(BoxClient client) {
        this.client = client;
    }

    public BoxFolder getFolder(String folderId, BoxDefaultRequestObject requestObject)
            throws BoxRestException, BoxServerException, AuthFatalFailureException {
        try {
            JSONObject json = new JSONObject(new String(client.get("/folders/" + folderId, requestObject), "UTF-8"));
            return (BoxFolder) client.parseItem(json);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            throw new BoxRestException(e);
        }
    }
}
