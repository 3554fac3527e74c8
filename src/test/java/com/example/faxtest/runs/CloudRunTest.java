/*
 * Drives the app under Robolectric through two cloud journeys against the server that
 * StandInServerRule starts for each test. The first backs up the scanner folder and restores it.
 * The second imports one PDF from each of four drive pickers into the compose screen. Screens are
 * reached by clicking real views and starting the intents each screen recorded. Asynchronous work
 * is awaited with Runs.waitFor polls. addPagesFrom, find and imported share the compose screen's
 * page grid and document list, which grows by one entry per import.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_GoogleDrive;
import com.example.faxtest.Activity_OneDrive;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.document.DocumentActivity;
import com.example.faxtest.fragment.BackupActivity;
import com.pridenix.FilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import app.StandInServerRule;
import app.util.AppUtils;

/**
 * Seen in a run: from the app's start, the scanner's backup screen backs the scanner folder up to
 * the stand-in server's Drive and restores it into an emptied folder; and a PDF from each of
 * Google Drive, Dropbox, OneDrive and Box, picked in the send screen's add-pages sheet, reaches the
 * send screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudRunTest {
    /**
     * One address is used as the signed-in account for all three providers.
     */
    private static final String ACCOUNT = "someone@example.com";

    /**
     * A fresh server is made for each test; its dataDir holds the uploaded and seeded cloud files
     * that the assertions read back.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * System properties are JVM-wide, so they are set before each test here and cleared in
     * signOut; without the clearing they would carry into later test classes in the same JVM.
     */
    @Before
    public void accounts() {
        System.setProperty("faxapp.google.account", ACCOUNT);
        System.setProperty("faxapp.microsoft.account", ACCOUNT);
        System.setProperty("faxapp.box.account", ACCOUNT);
    }

    @After
    public void signOut() {
        System.clearProperty("faxapp.google.account");
        System.clearProperty("faxapp.microsoft.account");
        System.clearProperty("faxapp.box.account");
    }

    @Test
    public void backUpThenRestoreIntoAnEmptiedScannerFolder() throws Exception {
        // The backup path gets an active, connected Wi-Fi network through the shadow
        // ConnectivityManager, so a connectivity check sees one.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The single page holds the 8 bytes of "page one", and the restore step checks for that
        // same length.
        File scanner = new File(AppUtils.getFileDataPath(context), "scanner");
        File page = new File(scanner, "doc1/page1.jpg");
        // mkdirs also creates scanner/doc1, since the scanner folder may not exist yet under a
        // fresh data path.
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "page one".getBytes(StandardCharsets.UTF_8));

        DocumentActivity documents = (DocumentActivity) Runs.click(Runs.home(), R.id.scan_ll);
        shadowOf(documents).clickMenuItem(R.id.backup);
        // Robolectric only records the intent that the backup menu item starts for a result, so
        // AppStart.start builds BackupActivity from it.
        Intent opened = shadowOf(documents).getNextStartedActivityForResult().intent;
        BackupActivity backup = (BackupActivity) com.example.faxtest.AppStart.start(opened);

        // The backup click opens a sign-in screen for a result, and signIn answers it before the
        // upload can go on.
        backup.findViewById(R.id.backup_bt).performClick();
        signIn(backup);
        // The filled last-backup label is the signal that the upload has finished.
        Runs.waitFor(() -> backup.lastBackupText.getText().length() > 0);
        // Exactly one entry must exist under TinyfaxBackUp; if the folder were never made, list()
        // returns null and the length check throws.
        String[] uploaded = new File(server.dataDir, "cloud/drive/TinyfaxBackUp").list();
        assertEquals(1, uploaded.length);
        Runs.png(backup, "backup");

        // Reverse path order visits children before parents, because File.delete fails on a
        // non-empty directory: page1.jpg, then doc1, then scanner.
        try (Stream<Path> files = Files.walk(scanner.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        assertTrue(!page.exists());
        backup.findViewById(R.id.restore_bt).performClick();
        signIn(backup);
        // Restore shows its list of backups in an AlertDialog once they are fetched, so the wait
        // is for that dialog to be showing.
        Runs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // One uploaded backup means exactly one row to pick.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The restore is done when the page file is back with its original 8 bytes.
        Runs.waitFor(() -> page.exists() && page.length() == "page one".length());
    }

    @Test
    public void aPdfFromEachDriveReachesTheSendScreen() throws Exception {
        // Each seeded path puts one PDF under one provider's folder, so every picker later lists
        // exactly one entry.
        server.seed("drive/report.pdf");
        server.seed("dropbox/contract.pdf");
        server.seed("onedrive/invoice.pdf");
        server.seed("box/form.pdf");
        // The token is committed synchronously, so it is on disk before the home screen starts.
        context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit().putString("access-token", "local-token").commit();
        SendFaxActivity send = (SendFaxActivity) Runs.click(Runs.home(), R.id.new_fax_bt);
        // Number and name are filled before the imports, so the end can check that four round
        // trips left them intact.
        send.faxNumberEdit.setText("2125550100");
        send.recipientNameEdit.setText("Bob");

        // Only Google Drive needs signIn here; the Dropbox and OneDrive pickers below go straight
        // to their listings.
        Activity_GoogleDrive google = (Activity_GoogleDrive) addPagesFrom(send, "Google Drive");
        signIn(google);
        Runs.waitFor(() -> google.driveAdapter.getCount() == 1);
        shadowOf(google.listView).performItemClick(0);
        imported(send, 1, "report.pdf");

        // Dropbox is served by the same Activity_GoogleDrive class through dropboxAdapter, which
        // may still be null before the listing arrives, hence the null check.
        Activity_GoogleDrive dropbox = (Activity_GoogleDrive) addPagesFrom(send, "Dropbox");
        Runs.waitFor(() -> dropbox.dropboxAdapter != null && dropbox.dropboxAdapter.getCount() == 1);
        shadowOf(dropbox.listView).performItemClick(0);
        imported(send, 2, "contract.pdf");

        Activity_OneDrive oneDrive = (Activity_OneDrive) addPagesFrom(send, "OneDrive");
        Runs.waitFor(() -> oneDrive.adapter.getCount() == 1);
        shadowOf(oneDrive.listView).performItemClick(0);
        imported(send, 3, "invoice.pdf");

        FilePickerActivity box = (FilePickerActivity) addPagesFrom(send, "Box");
        // The wait covers the row's box item as well as the row count, so the click never hits an
        // adapter entry without one.
        Runs.waitFor(() -> box.adapter.getCount() == 1 && box.adapter.getItem(0).getBoxItem() != null);
        shadowOf(box.getPickerListView()).performItemClick(0);
        imported(send, 4, "form.pdf");
        // the Box picker then starts the compose screen with CLEAR_TOP: the open one takes it
        assertSame(send, Runs.handOff(box, send));
        // After the hand-off the one compose screen holds all four documents and still has the
        // number and name typed at the start.
        assertEquals(4, send.docList.size());
        assertEquals("2125550100", send.getNumberDigits());
        assertEquals("Bob", send.recipientNameEdit.getText().toString());
        Runs.png(send, "send-imported");
    }

    /** Taps the send screen's add-pages cell, then the sheet's entry (expanding the sheet if needed). */
    private static Activity addPagesFrom(SendFaxActivity send, String entry) throws Exception {
        // pageList is measured and laid out by hand at 1080 wide so that its children exist;
        // without layout getChildCount is zero and no add cell is found.
        send.pageList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        send.pageList.layout(0, 0, 1080, send.pageList.getMeasuredHeight());
        // The add cell is the one tagged "add_doc"; the last match wins, and if none matches
        // addCell stays null and the click throws.
        View addCell = null;
        for (int i = 0; i < send.pageList.getChildCount(); i++) {
            View cell = send.pageList.getChildAt(i).findViewById(R.id.parent_rl);
            if ("add_doc".equals(cell.getTag(R.string.tag_id_1))) {
                addCell = cell;
            }
        }
        addCell.performClick();
        // The add cell opens a dialog sheet, which is taken as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView grid = sheet.findViewById(R.id.gridview);
        View item = find(grid, entry);
        // An entry not yet bound is not a child; open_iv expands the sheet, and idling the main
        // looper lets the grid rebind before the second search.
        if (item == null) {
            sheet.findViewById(R.id.open_iv).performClick();
            ShadowLooper.idleMainLooper();
            item = find(grid, entry);
        }
        item.performClick();
        // Choosing an entry must dismiss the sheet before the picker screen is taken.
        assertTrue(!sheet.isShowing());
        return Runs.next(send);
    }

    /**
     * Lays the grid out at the same fixed size, then returns the first child whose menu_name_tv
     * text equals entry exactly, or null when none does.
     */
    private static View find(RecyclerView grid, String entry) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.menu_name_tv);
            if (entry.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Waits until docList reaches count, then checks that the newest entry at count-1 is the named
     * file; for example, count 2 checks that docList.get(1) is contract.pdf.
     */
    private static void imported(SendFaxActivity send, int count, String name) throws Exception {
        Runs.waitFor(() -> send.docList.size() == count);
        assertEquals(name, new File(send.docList.get(count - 1).path).getName());
    }

    /** Answers the Google sign-in screen the screen opened, as a person picking the account. */
    private static void signIn(Activity screen) {
        // Answers the latest for-result intent with RESULT_OK and an empty Intent; it must follow
        // the click that opened sign-in, or there is no intent to answer.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

}
