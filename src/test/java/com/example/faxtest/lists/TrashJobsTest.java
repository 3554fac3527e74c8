/*
 * Seeds the trash with two trashed faxes and a trashed folder, plus a live folder with the same
 * name, then drives TrashActivity through its list and toolbar buttons. The helpers write rows
 * straight into the database through FaxListTest's helpers. select() clicks rows by what they hold
 * rather than by position. idleUntil() lets the screen's background work land before each
 * assertion. Restoring runs first, so the later delete finds the list already down to one row.
 */
package com.example.faxtest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.TrashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.model.DocumentInfo;
import app.util.AppUtils;

/** Trash: restoring a fax and a folder (renamed on a clash), deleting a fax for good. */
@RunWith(RobolectricTestRunner.class)
public class TrashJobsTest {

    /**
     * One timestamp for every row this class writes, taken once when the class loads.
     */
    private static final String NOW = AppUtils.formatUtcTimestamp(System.currentTimeMillis());

    /**
     * Writes a small file with PDF start and end markers under the app's data path and stores a
     * fax through FaxListTest.storeFax. It then points that row at the file, flags it deleted and
     * trashed, and returns the row's uuid. The nanoTime suffix keeps the two files of one test
     * apart.
     */
    private static long trashedFax(Context context) throws Exception {
        File pdf = new File(AppUtils.getFileDataPath(context), "trashed" + System.nanoTime() + ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        long uuid = FaxListTest.storeFax(context, 4, 1, "0");
        ContentValues values = new ContentValues();
        values.put("path", pdf.getAbsolutePath());
        values.put("thumbnail", "");
        values.put("isDelete", 1);
        values.put("toTrash", 1);
        values.put("updateAt", NOW);
        FaxListTest.db(context).update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
        return uuid;
    }

    /**
     * Inserts a folder named Invoices; toTrash 1 puts it in the trash, 0 leaves it live, and
     * isDelete always takes the same value.
     */
    private static void folder(Context context, String folderId, int toTrash) {
        ContentValues values = new ContentValues();
        values.put("name", "Invoices");
        values.put("type", 0);
        values.put("folderID", folderId);
        values.put("isDelete", toTrash);
        values.put("toTrash", toTrash);
        values.put("updateAt", NOW);
        FaxListTest.db(context).insert("Folder", null, values);
    }

    /**
     * Clicks every row whose count equals the given one and whose key matches: folder rows (count
     * 0) by title, others by entryId. There is no break, so every matching row is clicked.
     */
    private static void select(TrashActivity trash, ListView list, int count, String title) {
        for (int i = 0; i < trash.trashItems.size(); i++) {
            DocumentInfo item = trash.trashItems.get(i);
            if (item.count == count && title.equals("" + (count == 0 ? item.title : item.entryId))) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each round; it
     * asserts nothing, so a timeout shows up as the next assertion failing.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void restoringAndDeletingForever() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long restored = trashedFax(context);
        long deleted = trashedFax(context);
        String deletedPath = FaxListTest.column(context, deleted, "path");
        folder(context, "live", 0);
        folder(context, "trashed", 1);

        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        ListView list = trash.findViewById(R.id.listview);
        // Three rows: both trashed faxes and the trashed folder; the live folder is not in the
        // trash.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        select(trash, list, 1, "" + restored);
        // The folder is picked by title; the live folder shares that name, which makes the restore
        // rename it.
        select(trash, list, 0, "trashed");
        trash.findViewById(R.id.restore_rl).performClick();
        idleUntil(() -> trash.trashItems.size() == 1);
        assertEquals("0", FaxListTest.column(context, restored, "toTrash"));
        assertEquals("0", FaxListTest.column(context, restored, "isDelete"));
        Cursor c = FaxListTest.db(context).rawQuery("select name, toTrash from Folder where folderID = 'trashed'", null);
        c.moveToFirst();
        // Restored next to the live Invoices folder, the trashed one gets " (1)" appended.
        assertEquals("Invoices (1)", c.getString(0));
        assertEquals(0, c.getInt(1));
        c.close();

        select(trash, list, 1, "" + deleted);
        trash.findViewById(R.id.delete_rl).performClick();
        // Deleting for good ends with toTrash back at 0 while isDelete stays 1, and the PDF gone
        // from disk.
        idleUntil(() -> "0".equals(FaxListTest.column(context, deleted, "toTrash")));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("1", FaxListTest.column(context, deleted, "isDelete"));
        assertFalse(new File(deletedPath).exists());
    }
}
