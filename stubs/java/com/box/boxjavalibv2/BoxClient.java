// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): the client of the Box content API, over HTTP to the setting faxapp.server (default
// http://127.0.0.1:8765) + /2.0. Sign-in is local: authenticate() signs in the device's Box account,
// the system property faxapp.box.account, with a local bearer token (the stand-in server takes any).
package com.box.boxjavalibv2;

import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.resourcemanagers.BoxFilesManager;
import com.box.boxjavalibv2.resourcemanagers.BoxFoldersManager;
import com.box.restclientv2.exceptions.BoxRestException;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BoxClient {
    private String accessToken;

    public void authenticate() throws AuthFatalFailureException {
        String account = System.getProperty("faxapp.box.account");
        if (account == null || account.isEmpty()) {
            throw new AuthFatalFailureException("No Box account on this device");
        }
        accessToken = "local-" + UUID.randomUUID();
    }

    public boolean isAuthenticated() {
        return accessToken != null;
    }

    public BoxFoldersManager getFoldersManager() {
        return new BoxFoldersManager(this);
    }

    public BoxFilesManager getFilesManager() {
        return new BoxFilesManager(this);
    }

    /** Makes a file or folder (with its entries) of a JSON item; subclasses make their own kinds. */
    public BoxItem parseItem(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String name = json.optString("name");
        if ("folder".equals(json.optString("type"))) {
            BoxCollection collection = null;
            JSONObject items = json.optJSONObject("item_collection");
            if (items != null) {
                List<BoxItem> entries = new ArrayList<>();
                JSONArray array = items.getJSONArray("entries");
                for (int i = 0; i < array.length(); i++) {
                    entries.add(parseItem(array.getJSONObject(i)));
                }
                collection = new BoxCollection(entries, items.optInt("total_count", entries.size()));
            }
            return newFolder(id, name, collection);
        }
        return newFile(id, name, json.has("size") ? json.getDouble("size") : null);
    }

    protected BoxFolder newFolder(String id, String name, BoxCollection collection) {
        return new BoxFolder(id, name, collection);
    }

    protected BoxFile newFile(String id, String name, Double size) {
        return new BoxFile(id, name, size);
    }

    public HttpURLConnection open(String path, BoxDefaultRequestObject requestObject)
            throws BoxRestException, BoxServerException, AuthFatalFailureException {
        if (accessToken == null) {
            throw new AuthFatalFailureException("Not signed in to Box");
        }
        try {
            StringBuilder url = new StringBuilder(System.getProperty("faxapp.server", "http://127.0.0.1:8765"))
                    .append("/2.0").append(path);
            if (requestObject != null) {
                char sep = '?';
                for (Map.Entry<String, String> e : requestObject.getRequestExtras().getQueryParams().entrySet()) {
                    url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    sep = '&';
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            int code = connection.getResponseCode();
            // A 401 here ends in AuthFatalFailureException with no attempt to renew the token,
            // which Box's own client can do with its OAuth refresh token.
            if (code == 401) {
                connection.disconnect();
                throw new AuthFatalFailureException("Box sign-in refused");
            }
            if (code >= 400) {
                InputStream err = connection.getErrorStream();
                String body = err == null ? "" : new String(readAll(err), "UTF-8");
                connection.disconnect();
                throw new BoxServerException(body, code);
            }
            return connection;
        } catch (IOException e) {
            throw new BoxRestException(e);
        }
    }

    public byte[] get(String path, BoxDefaultRequestObject requestObject)
            throws BoxRestException, BoxServerException, AuthFatalFailureException {
        HttpURLConnection connection = open(path, requestObject);
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        } catch (IOException e) {
            throw new BoxRestException(e);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
