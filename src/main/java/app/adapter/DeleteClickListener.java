/*
 * Handles a click on a SendingAdapter row whose callback is a MenuActivityTask, and works through
 * that task's activity to reach faxList, the list view, the adapter and the database. When the
 * row's send_okay_ll tag reads "0", the fax's stored fields are copied into an Intent for
 * ReceiveFaxPreviewActivity and the row is dropped. Otherwise the row is dropped and its Faxinfo
 * record is flagged isClear. Either way the list view is hidden once faxList is empty, and the
 * adapter receives the new list.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.common.IntentFactory;

import com.example.faxtest.activity.MenuActivityTask;
import com.example.faxtest.receiveFax.ReceiveFaxPreviewActivity;

import java.util.Map;

public final class DeleteClickListener implements View.OnClickListener {
    public final SendingAdapter holder;
    public final int position;
    public final SendingAdapter.SendingViewHolder listenerHolder;

    public DeleteClickListener(SendingAdapter menuAdapterHolder, SendingAdapter.SendingViewHolder menuItemHolder, int position) {
        this.holder = menuAdapterHolder;
        this.listenerHolder = menuItemHolder;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(final View view) {
        // Appending "" turns a null tag into "null", so only a tag whose string form is "0" takes
        // this path.
        if ("0".equals(this.listenerHolder.send_okay_ll.getTag() + "")) {
            final SendingAdapter.SendingCallback menuAdapterCallback = this.holder.callback;
            final int position = this.position;
            // The callback must be a MenuActivityTask, or this cast throws ClassCastException.
            final MenuActivityTask menuActivityTask = (MenuActivityTask) menuAdapterCallback;
            Map<String, Object> map = menuActivityTask.activity.faxList.get(position);
            String path;
            int pages;
            int uuid;
            int faxid;
            String thumbnail;
            String fromNumber;
            Intent intent;

            path = IntentFactory.getMapString(map,"path", new StringBuilder(), "");

            // parseInt throws NumberFormatException when the key is absent (the text is then
            // "null") or when the value is not an integer.
            pages = Integer.parseInt(map.get("pages") + "");

            uuid = Integer.parseInt(map.get("uuid") + "");

            faxid = Integer.parseInt(map.get("faxid") + "");

            fromNumber = IntentFactory.getMapString(map,"fromNumber",
                    new StringBuilder(), "");

            thumbnail = IntentFactory.getMapString(map,"thumbnail",
                    new StringBuilder(), "");

            intent = new Intent(menuActivityTask.activity, ReceiveFaxPreviewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("pages", pages);
            intent.putExtra("uuid", uuid);
            intent.putExtra("faxid", faxid);
            intent.putExtra("thumbnail", thumbnail);
            intent.putExtra("fromNumber", fromNumber);

            // Request code 720 identifies this result when it comes back to the activity. Every
            // value was copied out of map before the row is removed below.
            menuActivityTask.activity.startActivityForResult(intent, 720);
            menuActivityTask.activity.faxList.remove(position);
            if (menuActivityTask.activity.faxList.size() <= 0) {
                menuActivityTask.activity.recyclerView.setVisibility(View.GONE);
            }
            menuActivityTask.activity.adapter.setItems(menuActivityTask.activity.faxList);
            menuActivityTask.activity.adapter.notifyDataSetChanged();
            return;
        }
        // mark the fax as cleared instead of opening it
        final SendingAdapter.SendingCallback menuAdapterCallback2 = this.holder.callback;
        final int position = this.position;
        final MenuActivityTask menuActivityTask2 = (MenuActivityTask) menuAdapterCallback2;
        // uuid is read before remove, because afterwards position refers to the following row.
        long uuid = Long.parseLong(menuActivityTask2.activity.faxList.get(position).get("uuid").toString());
        menuActivityTask2.activity.faxList.remove(position);
        if (menuActivityTask2.activity.faxList.size() <= 0) {
            menuActivityTask2.activity.recyclerView.setVisibility(View.GONE);
        }
        menuActivityTask2.activity.adapter.setItems(menuActivityTask2.activity.faxList);
        menuActivityTask2.activity.adapter.notifyDataSetChanged();
        SQLiteDatabase sQLiteDatabase = menuActivityTask2.activity.database;
        ContentValues contentValues = new ContentValues();
        contentValues.put("isClear", Boolean.TRUE);
        // Only the record whose uuid matches is updated; the uuid is passed as text in the
        // selection argument.
        sQLiteDatabase.update("Faxinfo", contentValues, "uuid = ?", new String[]{uuid + ""});
    }
}
