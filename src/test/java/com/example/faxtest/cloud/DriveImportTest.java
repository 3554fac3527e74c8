/*
 * Exercises Activity_GoogleDrive against the server rule for both its Google Drive and Dropbox
 * entries. Each test seeds files under the rule's data directory, opens the send screen and starts
 * the import screen through openDrive. Where a sign-in is asked for, the test answers it with
 * RESULT_OK, then walks folders by tapping list rows and waits on the send screen's docList. The
 * tests cover a plain PDF, HTML and text turned into PDFs, a download that fails, and folder
 * listings that must reach the adapter only on the main thread. The other cloud tests import
 * waitFor from here, so its polling limits govern all of them.
 */
package com.example.faxtest.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_GoogleDrive;
import com.example.faxtest.activity.SendFaxActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.StandInServerRule;

/** Importing a PDF from the stand-in server's Google Drive into the send screen. */
@RunWith(RobolectricTestRunner.class)
public class DriveImportTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void pdfFromGoogleDriveReachesTheSendScreen() throws Exception {
        System.setProperty("faxapp.google.account", "someone@example.com");
        server.seed("drive/Docs/report.pdf");
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        Activity_GoogleDrive drive = openDrive(send, 0);
        // The screen asks for sign-in with startActivityForResult; returning that same intent with
        // RESULT_OK completes the step, so the screen goes on to list the root.
        Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
        shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        waitFor(() -> drive.driveAdapter.getCount() == 1);
        assertEquals("Docs", drive.driveAdapter.getItem(0).getName());
        shadowOf(drive.listView).performItemClick(0);
        waitFor(() -> drive.driveAdapter.getCount() == 1 && "report.pdf".equals(drive.driveAdapter.getItem(0).getName()));
        shadowOf(drive.listView).performItemClick(0);

        waitFor(() -> send.docList.size() == 1);
        // The downloaded file keeps its Drive name inside the screen's storagePath, and
        // isFinishing shows the screen closed itself once it handed the file over.
        assertEquals(new File(drive.storagePath, "report.pdf").getPath(), send.docList.get(0).path);
        assertTrue(drive.isFinishing());
    }

    @Test
    public void htmlAndTextFromGoogleDriveBecomePdfs() throws Exception {
        System.setProperty("faxapp.google.account", "someone@example.com");
        write("drive/memo.html", "<html><body><p>Quarterly memo<br>page one</p></body></html>");
        write("drive/note.txt", "Call the office before noon.");
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        String[] names = {"memo.html", "note.txt"};
        // Only the text before the <br> is expected for the HTML file, so a line break in the
        // converted output cannot fail the check.
        String[] texts = {"Quarterly memo", "Call the office before noon."};
        for (int i = 0; i < names.length; i++) {
            // A picked file finishes the screen, so each round opens a fresh one; both files are
            // listed every time, so the row is found by name rather than assumed.
            Activity_GoogleDrive drive = openDrive(send, 0);
            Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
            shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            waitFor(() -> drive.driveAdapter.getCount() == 2);
            int row = names[i].equals(drive.driveAdapter.getItem(0).getName()) ? 0 : 1;
            shadowOf(drive.listView).performItemClick(row);
            // docList grows by one per round, so after round i (from 0) it holds i + 1 documents;
            // the lambda needs this effectively final copy.
            int pages = i + 1;
            waitFor(() -> send.docList.size() == pages);
            String pdf = send.docList.get(i).path;
            assertTrue(pdf, pdf.endsWith(".pdf"));
            try (PDDocument doc = PDDocument.load(new File(pdf))) {
                assertTrue(new PDFTextStripper().getText(doc).contains(texts[i]));
            }
        }
    }

    @Test
    public void htmlWithoutHeadEndBecomesPdf() throws Exception {
        System.setProperty("faxapp.google.account", "someone@example.com");
        // The head element is never closed here, so the conversion must still find the body text.
        write("drive/memo.html", "<html><head><title>Memo</title><body><p>Quarterly memo</p></body></html>");
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        Activity_GoogleDrive drive = openDrive(send, 0);
        Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
        shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(() -> drive.driveAdapter.getCount() == 1);
        shadowOf(drive.listView).performItemClick(0);

        waitFor(() -> send.docList.size() == 1);
        String pdf = send.docList.get(0).path;
        assertTrue(pdf, pdf.endsWith(".pdf"));
        try (PDDocument doc = PDDocument.load(new File(pdf))) {
            assertTrue(new PDFTextStripper().getText(doc).contains("Quarterly memo"));
        }
    }

    @Test
    public void failedDownloadAddsNoDocument() throws Exception {
        System.setProperty("faxapp.google.account", "someone@example.com");
        server.seed("drive/a.pdf");
        server.seed("drive/b.pdf");
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        for (String name : new String[] {"a.pdf", "b.pdf"}) {
            Activity_GoogleDrive drive = openDrive(send, 0);
            Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
            shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            waitFor(() -> drive.driveAdapter.getCount() == 2);
            int row = name.equals(drive.driveAdapter.getItem(0).getName()) ? 0 : 1;
            // b.pdf is deleted after the listing shows it but before the tap, so it is listed yet
            // cannot be served; the send screen must end with only a.pdf, a count of 1.
            if (name.equals("b.pdf")) {
                new File(server.dataDir, "cloud/drive/b.pdf").delete(); // listed, but its download fails
            }
            shadowOf(drive.listView).performItemClick(row);
            // Waiting on isFinishing rather than on docList also covers the failed round; the
            // extra idle lets anything posted to the send screen arrive before the next round or
            // the final count.
            waitFor(drive::isFinishing);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, send.docList.size());
    }

    @Test
    public void openedFoldersReachTheListOnTheMainThread() throws Exception {
        System.setProperty("faxapp.google.account", "someone@example.com");
        server.seed("drive/Docs/a.pdf");
        server.seed("drive/Docs/b.pdf");
        server.seed("dropbox/Faxes/a.pdf");
        server.seed("dropbox/Faxes/b.pdf");
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        // The Dropbox entry reads its token from this preference, so writing it lets the second
        // half list files with no sign-in flow.
        send.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit().putString("access-token", "local-token").commit();

        Activity_GoogleDrive drive = openDrive(send, 0);
        Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
        shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(() -> drive.driveAdapter.getCount() == 1);
        openFolderInRow0(drive);
        waitFor(() -> drive.driveAdapter.getCount() == 2);

        Activity_GoogleDrive dropbox = openDrive(send, 1);
        waitFor(() -> dropbox.dropboxAdapter != null && dropbox.dropboxAdapter.getCount() == 1);
        openFolderInRow0(dropbox);
        waitFor(() -> dropbox.dropboxAdapter.getCount() == 2);
    }

    /**
     * Taps the folder in row 0 and lets its listing thread run to its end while the main thread
     * waits: until the main thread takes the new rows, the list's adapter shows what it showed
     * (else the ListView throws "The content of the adapter has changed but ListView did not
     * receive a notification").
     */
    private static void openFolderInRow0(Activity_GoogleDrive screen) throws InterruptedException {
        // The live threads are noted before the tap, so only threads the tap starts are joined
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(screen.listView).performItemClick(0);
        ListAdapter adapter = screen.listView.getAdapter();
        int shown = adapter.getCount();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A new thread whose class is nested in Activity_GoogleDrive is taken as the listing
            // thread; the 15-second cap keeps a stuck thread from hanging the test.
            if (!before.contains(thread) && thread.getClass().getEnclosingClass() == Activity_GoogleDrive.class) {
                thread.join(15000);
            }
        }
        // The main looper has not been idled since the tap, so even with the listing thread done
        // the adapter must still report the old count.
        assertEquals(shown, adapter.getCount());
    }

    private void write(String path, String text) throws Exception {
        // Files go under cloud/ in the server's data directory, the same tree that seed fills.
        File file = new File(server.dataDir, "cloud/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the import screen as a menu choice would: entry indexes drive_menu (these tests use 0
     * for Google Drive and 1 for Dropbox), and the intent the send screen starts is used to build
     * the activity.
     */
    private Activity_GoogleDrive openDrive(SendFaxActivity send, int entry) {
        send.openSource(send.getResources().getStringArray(R.array.drive_menu)[entry]);
        Intent next = shadowOf(send).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_GoogleDrive.class, next).setup().get();
    }


    /**
     * Polls up to 300 times, 50 ms apart (about 15 seconds), idling the main looper each time so
     * work posted by background threads runs; the final assert fails the test if the condition
     * never holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
