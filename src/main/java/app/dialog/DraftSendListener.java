/*
 * Moves every selected draft into the folder picked from a dialog list. names and paths are
 * parallel lists read at the clicked position. Each selected row is moved in the database with one
 * shared timestamp, and rows with a positive numeric fax id also start a DraftSaveTask thread.
 * Then the dialog closes, the list reloads and selection mode ends.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.fragment.DraftActivity;

import app.db.FaxDao;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Listener for the draft "move to folder" item click. Moves the selected drafts
 * into the chosen folder and, for faxes with a fax id, saves them through a
 * DraftSaveTask.
 */
public final class DraftSendListener implements AdapterView.OnItemClickListener {

    private final ArrayList names;
    private final ArrayList paths;
    private final DraftActivity activity;
    private final Dialog dialog;

    public DraftSendListener(DraftActivity activity, ArrayList names, ArrayList paths,
                             Dialog dialog) {
        this.activity = activity;
        this.names = names;
        this.paths = paths;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String folderID = (String) names.get(position);
        // The path is the folder value used for both the database move and the save task.
        String folderPath = (String) paths.get(position);
        Map params;
        long uuid;
        String faxid;
        int faxidInteger;
        // Computed once, so every moved row gets the same value; the formatted UTC text must parse
        // as a long.
        long now = Long.parseLong(AppUtils.formatUtcTimestamp(System.currentTimeMillis()));
        for (Long selectedId : activity.selectedIds) {
            // Each selected id is a position in activity.items, turned into an int through its
            // string form.
            params = activity.items.get(Integer.parseInt(selectedId + "")).params;
            uuid = Long.parseLong(params.get("uuid").toString());
            faxid = params.get("faxid") + "";
            FaxDao.moveFaxToFolder(activity.db, uuid, Boolean.TRUE, now, folderPath);
            // Reset on each pass so one row's parsed id never carries over; a value of "null", a
            // non-number, 0 or a negative skips the save task.
            faxidInteger = 0;
            try {
                faxidInteger = Integer.parseInt(faxid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (faxidInteger > 0) {
                String userId = activity.prefs.getString("IdentityId", "");
                // One thread per row, none joined, so loadData below may run before the uploads
                // finish.
                new Thread(new DraftSaveTask(activity, params, userId, folderPath)).start();
            }
        }
        dialog.dismiss();
        activity.loadData();
        activity.setSelectionMode(0);
    }
}
