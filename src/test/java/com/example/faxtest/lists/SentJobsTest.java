/*
 * Robolectric tests for the sent-fax list: sharing through the FileProvider, creating a folder and
 * moving a fax into it, and the delivery receipt. A StandInServerRule started with arguments
 * serves the fax-provider calls, and the receipt test polls it until the fax has a completion
 * time. Before each test the FileProvider root cache is emptied so URIs resolve inside this test's
 * data folders. open builds the screen and waits for its first header and fax row.
 */
package com.example.faxtest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.SentActivity;
import com.phaxio.resources.Fax;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.StandInServerRule;
import app.phaxio.PhaxioClient;
import app.util.AppUtils;

/** The sent list: share through the FileProvider, new folder and move, the delivery receipt. */
@RunWith(RobolectricTestRunner.class)
public class SentJobsTest {

    @Rule
    public StandInServerRule server = new StandInServerRule("--complete-after", "0.2");

    /**
     * FileProvider keeps its roots in a static cache; each Robolectric test has its own data
     * folders, so roots cached by an earlier test are dropped.
     */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is made accessible and read with a null target.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static SentActivity open() throws Exception {
        SentActivity sent = Robolectric.buildActivity(SentActivity.class).setup().get();
        // Two rows: the date header and the one stored fax.
        FaxListTest.list(sent, 2);
        return sent;
    }

    @Test
    public void sharingSelectedFaxesOpensAChooserWithFileProviderUris() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FaxListTest.storeFax(context, 4, 0, "0");
        SentActivity sent = open();
        RecyclerView list = FaxListTest.list(sent, 2);
        // A long press selects the row, so the share menu item acts on it.
        list.getChildAt(1).findViewById(R.id.content_view).performLongClick();
        shadowOf(sent).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(sent).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One selected fax gives one stream URI.
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals(context.getPackageName() + ".fileprovider", uris.get(0).getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uris.get(0))) {
            // The first byte is the '%' that storeFax wrote, proving the URI reaches the fax's
            // file.
            assertEquals('%', in.read());
        }
    }

    @Test
    public void aNewFolderTakesTheSelectedFax() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long uuid = FaxListTest.storeFax(context, 4, 0, "0");
        SentActivity sent = open();
        shadowOf(sent).clickMenuItem(R.id.new_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("O'Brien");
        dialog.findViewById(R.id.create_bt).performClick();
        // The new folder adds a row. allItems puts it first, with the name exactly as typed.
        RecyclerView list = FaxListTest.list(sent, 3);
        assertEquals("O'Brien", sent.allItems.get(0).params.get("folderName"));

        // Child 2 is the fax row below the folder and the date header.
        list.getChildAt(2).findViewById(R.id.content_view).performLongClick();
        shadowOf(sent).clickMenuItem(R.id.move);
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Item 0 of the folder list is the folder just created.
        shadowOf(folders).performItemClick(0);
        assertEquals(sent.allItems.get(0).params.get("folderID"), FaxListTest.column(context, uuid, "folderID"));
        assertEquals("1", FaxListTest.column(context, uuid, "infolder"));
        // The list reloads in the background until only the folder remains, now with one fax in
        // it.
        for (int i = 0; i < 100 && sent.allItems.size() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        FaxListTest.list(sent, 1);
        assertEquals(1, sent.allItems.size());
        assertEquals(1, sent.allItems.get(0).params.get("faxCount"));
    }

    @Test
    public void theReceiptShowsTheProvidersCompletionTimeAndSharesAnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File pdf = new File(context.getFilesDir(), "out.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        Map<String, Object> options = new HashMap<>();
        // The fax is created and retrieved through the app's own client. The server is then polled
        // for up to 100 × 50 ms until completedAt is set.
        options.put("to[]", "+1 5550100");
        options.put("file[]", pdf);
        int faxId = PhaxioClient.get(context).fax.create(options).id;
        Fax fax = PhaxioClient.get(context).fax.retrieve(faxId);
        for (int i = 0; i < 100 && fax.completedAt == null; i++) {
            Thread.sleep(50);
            fax = PhaxioClient.get(context).fax.retrieve(faxId);
        }
        long completed = fax.completedAt.getTime();
        // The stored row's faxid is the provider's id, which is how the receipt finds this fax.
        long uuid = FaxListTest.storeFax(context, 4, 0, "" + faxId);

        SentActivity sent = open();
        RecyclerView list = FaxListTest.list(sent, 2);
        list.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        AlertDialog receipt = null;
        // The receipt opens only after its background fetch, so the looper is run until a dialog
        // appears.
        for (int i = 0; i < 100 && receipt == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            receipt = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        TextView delivered = receipt.findViewById(R.id.delivered_time_tv);
        assertEquals(AppUtils.formatDateTime(completed), delivered.getText().toString());
        // deliveredAt is written after the dialog is shown, so the column is polled until it holds
        // the completion time in milliseconds.
        for (int i = 0; i < 100 && !("" + completed).equals(FaxListTest.column(context, uuid, "deliveredAt")); i++) {
            Thread.sleep(20);
        }
        assertEquals("" + completed, FaxListTest.column(context, uuid, "deliveredAt"));

        receipt.findViewById(R.id.share_bt).performClick();
        // The started activity is a chooser, and its wrapped intent shares a FileProvider URI to
        // an image that must decode to a nonzero width.
        Intent share = shadowOf(sent).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", image.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            assertTrue(android.graphics.BitmapFactory.decodeStream(in).getWidth() > 0);
        }
    }
}
