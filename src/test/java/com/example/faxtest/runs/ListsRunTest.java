/*
 * Drives the fax app from its launcher under Robolectric and checks each result in the Faxinfo
 * table. Each test first composes faxes through the send screen and sleeps. It then relaunches the
 * app so the home screen's sync pass settles each fax's status, and acts on the Sent, Failed,
 * Drafts and Trash lists. compose, list and layout supply the clicks and forced layouts that make
 * RecyclerView rows exist. status and column read one column of a fax's row by its uuid through a
 * new writable database on each call. Every test pauses the choreographer first, so every wait
 * goes through Runs.waitForFrames, which moves the clock.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.AppStart;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.fragment.DraftActivity;
import com.example.faxtest.fragment.FaxActivity;
import com.example.faxtest.fragment.SentActivity;
import com.example.faxtest.fragment.TrashActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.StandInServerRule;
import app.crop.AppDataHelper;
import app.db.FaxDatabaseHelper;

/**
 * Seen in a run: from the app's start, faxes made through the send screen (one sent to the
 * stand-in server, one to a number it fails, one kept as a reminder draft) show in the home
 * screen's Sent, Failed and Drafts lists; a sent fax opens its detail and moves to a new folder,
 * the failed one is deleted to Trash and restored from there. Resend on a delivered fax's screen
 * sends a new fax with its pages; two faxes deleted together in Trash go with their files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsRunTest {

    /**
     * The rule runs around each test, with its two arguments passed as written; the tests rely on
     * both sends being settled (status 4 or 2) after the one-second sleep and relaunch.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule("--complete-after", "0.3");

    /**
     * Application context used for the preferences, the database helper and the cache directory
     * where picked PDFs are written.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void faxesMadeInARunShowInEachListAndTheirJobsRun() throws Exception {
        // Frames are drawn only as the clock moves: the home screen's card of a fax being sent
        // animates without end, which an idle that draws each frame would never leave. Messages
        // queued behind a pending layout pass run once a frame passes (Runs.waitForFrames).
        ShadowChoreographer.setPaused(true);
        // Saved before the home screen is launched, so the sends below run with the sender row
        // already in the database.
        AppDataHelper.saveSender(context, db(), "test credits", "30");
        Activity menu = Runs.home();

        // Each compose returns the new fax's draftUuid, the key that status and column look up in
        // Faxinfo.
        long sent = compose(menu, "2125550100", "send");
        long failed = compose(menu, "55501", "send");
        long draft = compose(menu, "2125550111", "remind");
        // The app opened again once the provider has finished both sends: the sync loop's first
        // pass (its message 2 to the home screen) looks up the faxes being sent.
        Thread.sleep(1000);
        // The relaunched home screen replaces menu; every later list is opened by clicking on this
        // instance.
        menu = AppStart.launch();
        // The sent fax must reach 4 and the number 55501 must reach 2. The draft is never sent, so
        // its status stays 3.
        Runs.waitForFrames(() -> status(sent) == 4 && status(failed) == 2);
        assertEquals(3, status(draft));

        // Sent: the fax shows, opens its detail, and moves to a new folder.
        SentActivity sentList = (SentActivity) Runs.click(menu, R.id.sent_ll);
        // The fax is the second child of the list. Once the folder exists there are three items,
        // the fax is the third child, and the folder is allItems.get(0).
        RecyclerView rows = list(sentList, 2);
        Runs.png(sentList, "sent");
        // Clicking the row's content view only records an intent; AppStart.start creates the
        // detail screen from it.
        rows.getChildAt(1).findViewById(R.id.content_view).performClick();
        Intent detail = shadowOf(sentList).getNextStartedActivity();
        assertEquals(Activity_Detail.class.getName(), detail.getComponent().getClassName());
        Activity_Detail detailScreen = (Activity_Detail) AppStart.start(detail);
        // The photo view's drawable is set only once the page has been rendered, so the picture is
        // taken after that.
        Runs.waitForFrames(() -> detailScreen.findViewById(R.id.photo) != null
                && ((ImageView) detailScreen.findViewById(R.id.photo)).getDrawable() != null);
        Runs.png(detailScreen, "detail");
        shadowOf(sentList).clickMenuItem(R.id.new_folder);
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.name_et)).setText("Contracts");
        // Creating the folder adds an item to the list, which is why the next list call waits for
        // three.
        named.findViewById(R.id.create_bt).performClick();
        rows = list(sentList, 3);
        // A long click starts the selection that the move menu item acts on.
        rows.getChildAt(2).findViewById(R.id.content_view).performLongClick();
        shadowOf(sentList).clickMenuItem(R.id.move);
        // The move dialog lists folders; position 0 is the only one made in this run.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
        assertEquals("1", column(sent, "infolder"));
        // The fax's folderID must equal the id of the first list item, which is the new folder.
        assertEquals(sentList.allItems.get(0).params.get("folderID"), column(sent, "folderID"));

        // Failed: the failed send shows and is deleted to Trash.
        FaxActivity failedList = (FaxActivity) Runs.click(menu, R.id.failed_ll);
        rows = list(failedList, 2);
        Runs.png(failedList, "failed");
        // The value is concatenated with an empty string because the map value may not be a
        // String.
        assertEquals("55501", "" + failedList.items.get(1).get("number"));
        rows.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        // "Sure" is the delete dialog's negative button, as in the app's other delete dialogs.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Deleting only sets the toTrash flag on the row; the row stays in Faxinfo, which is what
        // lets Trash show it and restore it.
        Runs.waitForFrames(() -> "1".equals(column(failed, "toTrash")));

        // Drafts: the reminder draft shows.
        DraftActivity draftList = (DraftActivity) Runs.click(menu, R.id.draft_ll);
        list(draftList, 2);
        Runs.png(draftList, "drafts");
        assertEquals("2125550111", "" + draftList.items.get(1).params.get("number"));

        // Trash: the deleted fax shows and is restored.
        TrashActivity trash = (TrashActivity) Runs.click(menu, R.id.trash_ll);
        // Trash uses a ListView whose adapter is set only after its load, so the wait checks the
        // adapter for null before counting its rows.
        ListView trashRows = trash.findViewById(R.id.listview);
        Runs.waitForFrames(() -> trashRows.getAdapter() != null && trashRows.getAdapter().getCount() == 1);
        Runs.png(trash, "trash");
        // Selecting row 0 is required before restore_rl acts on anything.
        shadowOf(trashRows).performItemClick(0);
        trash.findViewById(R.id.restore_rl).performClick();
        // Restoring clears toTrash and leaves isDelete at 0, and the Failed list then counts the
        // fax again.
        Runs.waitForFrames(() -> "0".equals(column(failed, "toTrash")));
        assertEquals("0", column(failed, "isDelete"));
        assertEquals(1, ((FaxActivity) Runs.click(menu, R.id.failed_ll)).faxCount);
    }

    @Test
    public void resendOnADeliveredFaxsScreenSendsANewFaxWithItsPages() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppDataHelper.saveSender(context, db(), "test credits", "30");
        Activity menu = Runs.home();
        long first = compose(menu, "2125550100", "send");
        // Opened again once the provider has finished, as in the run above.
        Thread.sleep(1000);
        menu = AppStart.launch();
        Runs.waitForFrames(() -> status(first) == 4);

        SentActivity sentList = (SentActivity) Runs.click(menu, R.id.sent_ll);
        list(sentList, 2).getChildAt(1).findViewById(R.id.content_view).performClick();
        // Runs.next waits for the intent the row click started, then builds the detail screen.
        Activity_Detail detail = (Activity_Detail) Runs.next(sentList);
        // Resend is clicked only after the detail screen has loaded the fax as a PDF.
        Runs.waitForFrames(() -> detail.isPdf);
        // detail_rl1 opens the send screen with the delivered fax's file as its single document.
        SendFaxActivity send = (SendFaxActivity) Runs.click(detail, R.id.detail_rl1);
        assertEquals(1, send.docList.size());
        assertEquals(column(first, "path"), send.docList.get(0).path);
        send.findViewById(R.id.send_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
        // draftUuid now belongs to the new fax; the first fax's row must stay at status 4.
        long second = send.draftUuid;
        assertNotEquals(first, second);
        // Status 1 means the new fax is still sending and 4 means it is delivered; either shows
        // the send went out.
        Runs.waitForFrames(() -> java.util.Arrays.asList(1, 4).contains(status(second)));
        assertEquals(4, status(first));
        assertEquals("2125550100", column(second, "number"));
        // The PDF made by pdf() holds one paragraph, so the resent fax has one page.
        assertEquals("1", column(second, "pages"));
        assertTrue(new File(column(second, "thumbnail")).exists());
    }

    @Test
    public void twoFaxesDeletedTogetherInTrashAreBothGoneWithTheirFiles() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppDataHelper.saveSender(context, db(), "test credits", "30");
        Activity menu = Runs.home();
        long one = compose(menu, "2125550100", "send");
        long two = compose(menu, "2125550111", "send");
        // Opened again once the provider has finished, as in the run above.
        Thread.sleep(1000);
        menu = AppStart.launch();
        Runs.waitForFrames(() -> status(one) == 4 && status(two) == 4);
        // The file paths are read before deletion so that the files can be checked afterwards.
        String[] files = {column(one, "path"), column(one, "thumbnail"), column(two, "path"), column(two, "thumbnail")};

        SentActivity sentList = (SentActivity) Runs.click(menu, R.id.sent_ll);
        // Three items are awaited: the two faxes at children 1 and 2, plus the item at child 0.
        RecyclerView rows = list(sentList, 3);
        // The selection's menu items exist once a frame has passed.
        Runs.waitForFrames(() -> sentList.moveItem != null);
        // The long click starts the selection with the first fax, and the plain click that follows
        // adds the second fax to it.
        rows.getChildAt(1).findViewById(R.id.content_view).performLongClick();
        rows.getChildAt(2).findViewById(R.id.content_view).performClick();
        shadowOf(sentList).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Runs.waitForFrames(() -> "1".equals(column(one, "toTrash")) && "1".equals(column(two, "toTrash")));

        TrashActivity trash = (TrashActivity) Runs.click(menu, R.id.trash_ll);
        ListView trashRows = trash.findViewById(R.id.listview);
        Runs.waitForFrames(() -> trashRows.getAdapter() != null && trashRows.getAdapter().getCount() == 2);
        // Both rows must be selected before delete_rl is clicked, so that a single delete removes
        // both faxes.
        shadowOf(trashRows).performItemClick(0);
        shadowOf(trashRows).performItemClick(1);
        trash.findViewById(R.id.delete_rl).performClick();
        // Deleting from Trash sets toTrash back to 0 while the rows remain. The files captured
        // earlier must then all be gone.
        Runs.waitForFrames(() -> "0".equals(column(one, "toTrash")) && "0".equals(column(two, "toTrash")));
        for (String file : files) {
            assertFalse(file, new File(file).exists());
        }
    }

    /** New fax from the home screen: a PDF from the device, the number, then send or remind. */
    private long compose(Activity menu, String number, String how) throws Exception {
        // The click only records an intent; AppStart.start builds the send screen from it.
        menu.findViewById(R.id.new_fax_bt).performClick();
        SendFaxActivity send = (SendFaxActivity) AppStart.start(shadowOf(menu).getNextStartedActivity());
        RecyclerView pages = send.findViewById(R.id.page_rv);
        // The page list is laid out by hand so that view holders exist. Its last item is the tile
        // whose parent_rl opens the source dialog.
        layout(pages);
        pages.findViewHolderForAdapterPosition(pages.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.parent_rl).performClick();
        RecyclerView sources = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        layout(sources);
        // Source position 2 is the one that starts an ACTION_GET_CONTENT pick, as the next
        // assertion checks.
        sources.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick's result is delivered by hand as RESULT_OK with a file Uri to a freshly written
        // one-page PDF.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf())));
        assertEquals(1, send.docList.size());
        send.faxNumberEdit.setText(number);
        send.recipientNameEdit.setText("Bob");
        // Only the exact string "send" sends the fax; any other value of how schedules it as a
        // reminder instead.
        if ("send".equals(how)) {
            send.findViewById(R.id.send_bt).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
            // Sent (1), or already marked delivered (4) or failed (2) by the home screen's cards.
            Runs.waitForFrames(() -> java.util.Arrays.asList(1, 2, 4).contains(status(send.draftUuid)));
        } else {
            // A reminder is saved as a draft without a send, so no wait follows it.
            send.findViewById(R.id.schedule_bt).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.remind_bt).performClick();
        }
        return send.draftUuid;
    }

    private static RecyclerView list(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list);
        // At least count items are awaited, not exactly count, and then the list is laid out so
        // that getChildAt finds the rows.
        Runs.waitForFrames(() -> list.getAdapter().getItemCount() >= count);
        layout(list);
        return list;
    }

    private static void layout(View view) {
        // Exact measure specs of 1080 by 4000 make the view lay out enough rows for every
        // getChildAt and findViewHolderForAdapterPosition call used in this file.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }


    private File pdf() throws Exception {
        // Each call makes a new file in the app's cache directory, so composed faxes never share a
        // file.
        File file = File.createTempFile("picked", ".pdf", context.getCacheDir());
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("A page"));
        // Closing the document writes the single page to the file before the file is handed to the
        // send screen.
        document.close();
        return file;
    }

    private SQLiteDatabase db() {
        // A new helper is made on each call, so every read sees the database as the app last wrote
        // it.
        return new FaxDatabaseHelper(context).getWritableDatabase();
    }

    private int status(long uuid) {
        String s = column(uuid, "status");
        // A missing row or a null status gives -1, which matches none of the statuses the tests
        // wait for.
        return s == null ? -1 : Integer.parseInt(s);
    }

    private String column(long uuid, String name) {
        // The column name is concatenated into the SQL and the uuid is bound as a string; the
        // method returns the first row's value, or null when no row matches.
        try (Cursor c = db().rawQuery("select " + name + " from Faxinfo where uuid = ?", new String[]{"" + uuid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

}
