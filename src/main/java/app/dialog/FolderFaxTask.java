package app.dialog;

import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.fragment.FolderActivity;

import java.util.Map;

import app.db.FaxDao;
import app.util.AppUtils;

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
        table.setInFolder(0);
        String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
        table.setUpdateAt(updateAt);
        try {
            AwDbUtils.insertFax(table);
            FaxDao.markFaxUploaded(activity.database, Long.parseLong("" + map.get("uuid")), Long.parseLong(updateAt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
