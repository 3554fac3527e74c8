/*
 * Deserializable OneDrive item. handle looks for a children array in the raw JSON and, if one is
 * present, decodes it into items wrapped in a ChildrenPage.
 */
package app.onedrive;

import com.google.gson.JsonObject;

import java.util.Arrays;

import app.model.JsonHttpClient;
import app.net.api.ListResponse;
import app.net.json.JsonResponseHandler;
import base.BaseResponse;

/**
 * A OneDrive file or folder; a folder fetched with its children carries them as a page.
 */
public final class OneDriveItem implements JsonResponseHandler {
    public String name;
    public String id;
    public long size;
    /** Present (with childCount) only for folders. */
    public JsonObject folder;
    /**
     * transient, so Gson leaves it out when serializing and deserializing; only handle sets it,
     * and it stays null when the JSON has no children array.
     */
    public transient ListResponse<OneDriveItem, Object> children;

    @Override
    public void handle(JsonHttpClient client, JsonObject raw) {
        if (raw.has("children")) {
            BaseResponse response = new BaseResponse();
            // The array is turned back into text and decoded as OneDriveItem[] with the client's
            // deserializer.
            response.items = Arrays.asList((OneDriveItem[]) client.deserialize(
                    raw.get("children").toString(), OneDriveItem[].class));
            children = new ChildrenPage(response);
        }
    }
}
