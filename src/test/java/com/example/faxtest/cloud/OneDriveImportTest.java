/*
 * Tests Activity_OneDrive against the server rule. Sign-in comes from a system property that is
 * cleared after each test, and files are written under cloud/onedrive/Work. The screen is opened
 * from entry 2 of drive_menu, and rows are tapped to enter Work and then to pick a file. One test
 * follows a PDF into the send screen's docList and checks its length and name. The other shows
 * that a file whose name has no extension is still downloaded into the app's file data path.
 */
package com.example.faxtest.cloud;

import static com.example.faxtest.cloud.DriveImportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_OneDrive;
import com.example.faxtest.activity.SendFaxActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.StandInServerRule;
import app.util.AppUtils;

/** Signing in to OneDrive, opening a folder and importing a PDF from it into the send screen. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveImportTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @After
    public void signOut() {
        System.clearProperty("faxapp.microsoft.account");
    }

    @Test
    public void pdfFromAOneDriveFolderReachesTheSendScreen() throws Exception {
        System.setProperty("faxapp.microsoft.account", "someone@example.com");
        File pdf = new File(server.dataDir, "cloud/onedrive/Work/invoice.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        send.openSource(send.getResources().getStringArray(R.array.drive_menu)[2]);
        Intent next = shadowOf(send).getNextStartedActivity();
        Activity_OneDrive drive = Robolectric.buildActivity(Activity_OneDrive.class, next).setup().get();

        waitFor(() -> drive.adapter.getCount() == 1);
        // The root holds only the Work folder, so row 0 is the folder the next tap opens.
        assertEquals("Work", drive.adapter.getItem(0).name);
        shadowOf(drive.listView).performItemClick(0);
        waitFor(() -> drive.adapter.getCount() == 1 && "invoice.pdf".equals(drive.adapter.getItem(0).name));
        // The title is checked after the listing has changed, so the new rows and the toolbar
        // title come from the same folder change.
        assertEquals("Work", drive.toolbar.getTitle().toString());
        shadowOf(drive.listView).performItemClick(0);

        waitFor(() -> send.docList.size() == 1);
        assertEquals(pdf.length(), new File(send.docList.get(0).path).length());
        // The saved file keeps its OneDrive name rather than taking a generated one.
        assertEquals("invoice.pdf", new File(send.docList.get(0).path).getName());
    }

    @Test
    public void fileWithoutADotIsDownloaded() throws Exception {
        System.setProperty("faxapp.microsoft.account", "someone@example.com");
        // The name has no dot, so no extension can be split off it; the file holds the 5 bytes of
        // the UTF-8 text hello.
        File scan = new File(server.dataDir, "cloud/onedrive/Work/scan");
        scan.getParentFile().mkdirs();
        Files.write(scan.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        send.openSource(send.getResources().getStringArray(R.array.drive_menu)[2]);
        Intent next = shadowOf(send).getNextStartedActivity();
        Activity_OneDrive drive = Robolectric.buildActivity(Activity_OneDrive.class, next).setup().get();

        waitFor(() -> drive.adapter.getCount() == 1);
        shadowOf(drive.listView).performItemClick(0);
        waitFor(() -> drive.adapter.getCount() == 1 && "scan".equals(drive.adapter.getItem(0).name));
        shadowOf(drive.listView).performItemClick(0);

        // The file is only checked on disk, not in docList; waiting for a length of 5 shows the
        // download finished, not just that the file was created.
        File saved = new File(AppUtils.getFileDataPath(drive), "scan");
        waitFor(() -> saved.length() == 5);
    }
}
