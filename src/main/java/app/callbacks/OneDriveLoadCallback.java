/*
 * Receives the result of loading a OneDrive item for Activity_OneDrive. On success it hides the
 * loading view, stores true under the "onedrive" preference key and appends each child item to the
 * list adapter. On failure it only hides the loading view.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import app.net.api.ListResponse;
import app.onedrive.OneDriveItem;
import app.util.ResultCallback;
import com.example.faxtest.Activity_OneDrive;
import com.onedrive.sdk.core.ClientException;

public final class OneDriveLoadCallback extends ResultCallback {
    public final Activity_OneDrive activity;

    public OneDriveLoadCallback(Activity_OneDrive activity, Context context) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object oneDriveItem) {
        OneDriveItem item = (OneDriveItem) oneDriveItem;
        this.activity.loadingLayout.setVisibility(View.GONE);
        // commit writes the preference synchronously before the children are added.
        this.activity.prefs.edit().putBoolean("onedrive", true).commit();
        ListResponse children = item.children;
        // Null or empty children leave the adapter unchanged. Items are appended after any entries
        // it already holds.
        if (children != null && !children.items.isEmpty()) {
            for (OneDriveItem child : item.children.items) {
                String name = child.name;
                this.activity.adapter.add(child);
            }
        }
    }

    @Override
    public final void onFailure(ClientException exception) {
        this.activity.loadingLayout.setVisibility(View.GONE);
    }
}
