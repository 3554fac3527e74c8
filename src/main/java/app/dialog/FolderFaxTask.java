/*
 * Reads the identity from preferences (empty when absent), builds the cloud record from the row
 * map, clears its folder and hands both to FolderActivity.uploadRecord.
 */
package app.dialog;

import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.fragment.FolderActivity;

import java.util.Map;

/**
 * Sends the cloud record of a fax taken out of its folder (no folder, not deleted) and stamps the
 * local row as uploaded.
 */
public final class FolderFaxTask implements Runnable {
    public final FolderActivity activity;
    public final Map map;

    public FolderFaxTask(FolderActivity activity, Map map) {
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void run() {
        String userId = activity.preferences.getString("IdentityId", "");
        AwFaxTable table = FolderActivity.toRecord(map, userId, 0, 0);
        // Set after toRecord, so it overrides whatever folder value toRecord gave the record.
        table.setInFolder(0);
        FolderActivity.uploadRecord(activity, map, table);
    }
}
