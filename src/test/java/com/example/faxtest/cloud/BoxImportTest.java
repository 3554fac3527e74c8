/*
 * Drives the Box branch of the file picker from start to finish. It writes a one-page PDF under
 * the server rule's data directory at cloud/box/Scans and signs in by setting a system property.
 * It then opens the send screen and the picker on top of it, and taps the Scans folder and then
 * form.pdf. It checks that the send screen's document list gains a file of the same length and
 * that the picker starts the send screen. Each step goes through the shared waitFor, which idles
 * the main looper between polls, because listings and downloads finish on other threads.
 */
package com.example.faxtest.cloud;

import static com.example.faxtest.cloud.DriveImportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.faxtest.activity.SendFaxActivity;
import com.pridenix.FilePickerActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.StandInServerRule;

/** Picking a PDF in a Box folder: it is downloaded and handed to the send screen. */
@RunWith(RobolectricTestRunner.class)
public class BoxImportTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * System properties outlive the test instance, so clearing the account here keeps the
     * signed-in state from reaching later tests in the same JVM.
     */
    @After
    public void signOut() {
        System.clearProperty("faxapp.box.account");
    }

    @Test
    public void pdfPickedInBoxReachesTheSendScreen() throws Exception {
        System.setProperty("faxapp.box.account", "someone@example.com");
        File pdf = new File(server.dataDir, "cloud/box/Scans/form.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(send, FilePickerActivity.class)).setup().get();

        // The root listing must hold exactly one row backed by a Box item, so Scans is the only
        // entry before it is opened.
        waitFor(() -> picker.adapter.getCount() == 1 && picker.adapter.getItem(0).getBoxItem() != null);
        assertEquals("Scans", picker.adapter.getItem(0).getBoxItem().getName());
        shadowOf(picker.getPickerListView()).performItemClick(0);
        waitFor(() -> picker.adapter.getCount() == 1 && picker.adapter.getItem(0).getBoxItem() != null
                && "form.pdf".equals(picker.adapter.getItem(0).getBoxItem().getName()));
        shadowOf(picker.getPickerListView()).performItemClick(0);

        waitFor(() -> send.docList.size() == 1);
        // Lengths are compared rather than paths, so the check holds wherever the download is
        // stored; a matching length shows the copy was not cut short.
        assertEquals(pdf.length(), new File(send.docList.get(0).path).length());
        assertEquals(SendFaxActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
