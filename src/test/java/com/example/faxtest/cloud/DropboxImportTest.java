/*
 * Checks the Dropbox entry of the import screen from folder listing to download. It writes a
 * one-page PDF at cloud/dropbox/Faxes under the server rule's data directory. It stores a token in
 * the TinyFax preferences so no sign-in is needed, then opens entry 1 of drive_menu. It walks into
 * Faxes and taps Contract.pdf. The send screen must then hold the file at the screen's
 * storagePath, with the same length as the source.
 */
package com.example.faxtest.cloud;

import static com.example.faxtest.cloud.DriveImportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_GoogleDrive;
import com.example.faxtest.activity.SendFaxActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.StandInServerRule;

/**
 * Importing a PDF from the stand-in server's Dropbox into the send screen. The sign-in flow
 * (Dropbox's AuthActivity) cannot hand a token back under Robolectric, so the token it would
 * have stored is put in the setting first.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxImportTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void pdfFromDropboxReachesTheSendScreen() throws Exception {
        File pdf = new File(server.dataDir, "cloud/dropbox/Faxes/Contract.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        // commit writes at once, so the token is in place before the import screen reads it while
        // it is being set up.
        send.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                .putString("access-token", "local-token").commit();
        send.openSource(send.getResources().getStringArray(R.array.drive_menu)[1]);
        Intent next = shadowOf(send).getNextStartedActivity();
        Activity_GoogleDrive drive = Robolectric.buildActivity(Activity_GoogleDrive.class, next).setup().get();

        // dropboxAdapter stays null until the screen builds it, so the wait checks for null before
        // counting rows.
        waitFor(() -> drive.dropboxAdapter != null && drive.dropboxAdapter.getCount() == 1);
        assertEquals("Faxes", drive.dropboxAdapter.getItem(0).getName());
        shadowOf(drive.listView).performItemClick(0);
        waitFor(() -> drive.dropboxAdapter.getCount() == 1 && "Contract.pdf".equals(drive.dropboxAdapter.getItem(0).getName()));
        shadowOf(drive.listView).performItemClick(0);

        waitFor(() -> send.docList.size() == 1);
        assertEquals(new File(drive.storagePath, "Contract.pdf").getPath(), send.docList.get(0).path);
        // Path and length together show the file landed where the list points and was not cut
        // short on the way.
        assertEquals(pdf.length(), new File(drive.storagePath, "Contract.pdf").length());
    }
}
