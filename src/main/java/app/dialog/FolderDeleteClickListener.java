/*
 * Handles confirmation of deleting the selected faxes in a folder screen: for each selected row it
 * looks up the fax id, updates the stored fax through FaxDao and, when a fax id exists, starts a
 * background FolderFaxTask. It then removes those rows from the activity's lists, drops headers
 * left with no items, refreshes the adapter, leaves selection mode and closes the dialog. It reads
 * and writes the activity's database, selectedIds, rows, items, faxCount and adapter directly.
 */
package app.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;

import app.db.FaxDao;
import app.util.AppUtils;
import com.example.faxtest.fragment.FolderActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class FolderDeleteClickListener implements View.OnClickListener {
    public final FolderActivity activity;
    public final Dialog dialog;

    public FolderDeleteClickListener(FolderActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.activity.selectedIds.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            // Each selected id is used as an index into rows; all lookups finish before any row is
            // removed, so the indices stay valid throughout the loop.
            Map map = (Map) this.activity.rows.get(Integer.parseInt((Long) it.next() + ""));
            map.get("path").toString();
            long uuid = Long.parseLong(map.get("uuid").toString());
            Cursor cursor = this.activity.database.rawQuery("select faxid from Faxinfo where uuid = " + uuid, null);
            int faxId = 0;
            // A missing or non-numeric faxid leaves faxId at 0, which skips the background task
            // below.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    faxId = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            long movedAt = Long.parseLong(AppUtils.formatUtcTimestamp(System.currentTimeMillis()));
            FaxDao.moveFaxToFolder(this.activity.database, uuid, Boolean.FALSE, movedAt, null);
            if (faxId > 0) {
                new Thread(new FolderFaxTask(this.activity, map)).start();
            }
            arrayList.add(map);
        }
        this.activity.faxCount -= arrayList.size();
        this.activity.items.removeAll(arrayList);
        this.activity.rows.removeAll(arrayList);
        if (this.activity.rows.size() > 0) {
            // Rows with itemType -1 are headers; drop those left without items after them.
            if (this.activity.rows.size() >= 2) {
                // Collapses runs of headers: after removing a header, index-- makes the same
                // position be checked again, so rows [header, header, item] end as [header, item]
                // with no two headers adjacent.
                for (int index = 0; index < this.activity.rows.size() - 1; index++) {
                    Map<String, Object> map = this.activity.rows.get(index);
                    Map<String, Object> nextMap = this.activity.rows.get(index + 1);
                    int type = Integer.parseInt(map.get("itemType") + "");
                    int nextType = Integer.parseInt(nextMap.get("itemType") + "");
                    if (type == -1 && nextType == -1) {
                        this.activity.rows.remove(map);
                        index--;
                    }
                }
            }
            ArrayList<Map<String, Object>> items = this.activity.rows;
            // After the loop at most one header can sit at the end; it has no items below it, so
            // it is removed too.
            Map<String, Object> map2 = items.get(items.size() - 1);
            if (Integer.parseInt(map2.get("itemType") + "") == -1) {
                this.activity.rows.remove(map2);
            }
        }
        this.activity.adapter.setItems(this.activity.rows);
        this.activity.adapter.notifyDataSetChanged();
        this.activity.setSelectionMode(0);
        this.dialog.dismiss();
    }
}
