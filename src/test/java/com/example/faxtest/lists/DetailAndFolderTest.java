/*
 * Robolectric tests for setting a lock passcode from the fax detail screen, and for the receipt
 * and rename actions on the folder screen. Rows are put into Faxinfo and Folder through
 * FaxListTest's helpers. Then the activity is built with the intent extras it reads, and the test
 * drives its dialogs through ShadowDialog and checks the database or shared preferences.
 */
package com.example.faxtest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.fragment.FolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

/** The detail screen's lock with a new passcode, and the folder screen's receipt and rename. */
@RunWith(RobolectricTestRunner.class)
public class DetailAndFolderTest {

    @Test
    public void lockingAFaxSetsThePasscodeAndMarksItEncoded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores a status-4 fax dated today with faxid "0".
        long uuid = FaxListTest.storeFax(context, 4, 0, "0");
        EditText code = passcodeField(context, uuid);
        // Typing four digits opens the first entry. Idling the main looper for 600 ms lets the
        // dialog's delayed step run before the same digits are typed again as the confirmation.
        code.setText("1234");
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        code.setText("1234");
        // Only after both entries match does the passcode reach the "TinyFax" preferences and the
        // row's isEncode become "1".
        assertEquals("1234", context.getSharedPreferences("TinyFax", 0).getString("pdf_passcode", null));
        assertEquals("1", FaxListTest.column(context, uuid, "isEncode"));
    }

    @Test
    public void fiveDigitsAtOnceStillAskForAConfirmation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditText code = passcodeField(context, FaxListTest.storeFax(context, 4, 0, "0"));
        // Five digits in one setText do not complete the entry. After the same 600 ms wait,
        // nothing has been saved.
        code.setText("12345");
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(context.getSharedPreferences("TinyFax", 0).getString("pdf_passcode", null));
    }

    /** Opens the stored fax's detail screen and its lock button's set-passcode dialog. */
    private static EditText passcodeField(Context context, long uuid) throws Exception {
        // Every column of the row is copied into the map as a string, giving the detail screen the
        // same map shape the lists pass it.
        Cursor c = FaxListTest.db(context).rawQuery("select * from Faxinfo where uuid = ?", new String[]{"" + uuid});
        c.moveToFirst();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            map.put(c.getColumnName(i), c.getString(i));
        }
        c.close();
        // Two keys are added on top of the copied columns before the map is sent.
        map.put("areaCode", "1");
        map.put("hasCover", "0");
        Intent intent = new Intent(context, Activity_Detail.class);
        intent.putExtra("dataType", 4);
        // The cast picks the Serializable overload of putExtra for the HashMap.
        intent.putExtra("faxData", (Serializable) map);
        intent.putExtra("isEdit", true);
        Activity_Detail detail = Robolectric.buildActivity(Activity_Detail.class, intent).setup().get();
        detail.findViewById(R.id.detail_paw).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.psw_et);
    }

    @Test
    public void aDeliveredFaxsReceiptButtonInAFolderShowsItsDeliveryTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long uuid = FaxListTest.storeFax(context, 4, 0, "0");
        ContentValues values = new ContentValues();
        values.put("folderID", "f-1");
        values.put("infolder", 1);
        // The delivery time is stored in milliseconds, and the same value is formatted for the
        // expected dialog message below.
        values.put("deliveredAt", 1700000000000L);
        FaxListTest.db(context).update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
        Intent intent = new Intent(context, FolderActivity.class);
        intent.putExtra("folderID", "f-1");
        intent.putExtra("type", 0);
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        // The list shows two rows. Child 1 is the fax row, and its delete_tv button opens the
        // receipt on this screen.
        FaxListTest.list(folder, 2).getChildAt(1).findViewById(R.id.delete_tv).performClick();
        AlertDialog receipt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.delivered_) + AppUtils.formatDateTime(1700000000000L),
                ((TextView) receipt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void renamingAFolderStoresTheNewName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("name", "Invoices");
        values.put("type", 0);
        values.put("folderID", "f-1");
        // The Folder row must exist before the screen opens, because the rename updates it by
        // folderID.
        FaxListTest.db(context).insert("Folder", null, values);
        Intent intent = new Intent(context, FolderActivity.class);
        intent.putExtra("folderName", "Invoices");
        intent.putExtra("folderID", "f-1");
        intent.putExtra("type", 0);
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        folder.editName();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("O'Brien");
        dialog.findViewById(R.id.create_bt).performClick();
        Cursor c = FaxListTest.db(context).rawQuery("select name from Folder where folderID = 'f-1'", null);
        c.moveToFirst();
        assertEquals("O'Brien", c.getString(0));
        c.close();
        // The toolbar title is updated as well as the Folder row.
        assertEquals("O'Brien", folder.toolbar.getTitle().toString());
    }
}
