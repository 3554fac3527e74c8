/*
 * Three document runs from the app's start. First, a three-page PDF picked in the scanner becomes
 * a document that is renamed, reordered and moved to Trash. Second, an HTML file and a text file
 * picked from the drive listing become PDFs in the compose screen. Third, a scanner document is
 * sent from its edit screen into the already open compose screen. The first test puts
 * PdfBoxPdfRenderer in place of the platform PDF renderer and reads page order through
 * ScannerDocsTest.widths. Screens follow one another through intents recorded on each shadow
 * activity, with results fed back by hand. tap and assertSelectAllCoversNoAction lay views out at
 * fixed sizes so that their children exist.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_GoogleDrive;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.document.DocumentActivity;
import com.example.faxtest.document.DocumentAdapter;
import com.example.faxtest.document.DocumentJobsTest;
import com.example.faxtest.document.EditDocumentActivity;
import com.example.faxtest.document.PdfBoxPdfRenderer;
import com.example.faxtest.document.ReorderActivity;
import com.example.faxtest.document.ScannerDocsTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.StandInServerRule;
import app.util.AppUtils;

/** From the app's start: a PDF imported into the scanner becomes a document, renamed, reordered, trashed; HTML and text become PDFs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsRunTest {

    /**
     * Each test gets a fresh server.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    @Config(shadows = {PdfBoxPdfRenderer.class, PdfBoxPdfRenderer.Page.class})
    public void importedPdfIsRenamedReorderedAndTrashed() throws Exception {
        // Three pages are written; the rename check expects their widths to read 100, 200 and 300
        // in order.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lease.pdf");
        ScannerDocsTest.writePdf(pdf, 3);
        DocumentActivity documents = (DocumentActivity) Runs.click(Runs.home(), R.id.scan_ll);

        // the PDF picker answers with the file: it becomes a document with its three pages
        documents.findViewById(R.id.add_pdf_iv).performClick();
        Intent picker = shadowOf(documents).getNextStartedActivityForResult().intent;
        // The picker's answer carries the file's Uri, after which the list opens the new
        // document's edit screen.
        shadowOf(documents).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        EditDocumentActivity doc = (EditDocumentActivity) Runs.next(documents);
        // The import is awaited until three pages are listed; the folder must then hold one jpg
        // per page.
        Runs.waitFor(() -> doc.pages.size() == 3);
        assertEquals(3, new File(doc.folderPath).listFiles((d, n) -> n.endsWith(".jpg")).length);

        shadowOf(doc).clickMenuItem(R.id.rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et)).setText("Run lease");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Renaming moves the folder to scanner/Run lease and names the PDF after it, with page
        // order unchanged.
        File folder = new File(AppUtils.getFileDataPath(doc) + "/scanner/Run lease");
        assertEquals(folder.getPath(), doc.folderPath);
        assertArrayEquals(new int[]{100, 200, 300}, ScannerDocsTest.widths(new File(folder, "Run lease.pdf")));

        // the first page dragged onto the last slot: the PDF's page order follows
        shadowOf(doc).clickMenuItem(R.id.reorder);
        Intent toReorder = shadowOf(doc).getNextStartedActivityForResult().intent;
        ReorderActivity reorder = (ReorderActivity) com.example.faxtest.AppStart.start(toReorder);
        // Setting dragPosition to 0 and calling moveTo(2) acts as a drag of the first page onto
        // the last of three slots. Saving rewrites the PDF, so the widths go from 100, 200, 300 to
        // 200, 300, 100.
        reorder.gridView.dragPosition = 0;
        reorder.gridView.moveTo(2);
        shadowOf(reorder).clickMenuItem(R.id.save);
        assertArrayEquals(new int[]{200, 300, 100}, ScannerDocsTest.widths(new File(folder, "Run lease.pdf")));
        // Robolectric does not return results between screens, so the reorder result is handed to
        // the edit screen's pending request.
        shadowOf(doc).receiveResult(toReorder, shadowOf(reorder).getResultCode(), null);

        // back in the list, the document goes to Trash
        shadowOf(doc).clickMenuItem(android.R.id.home);
        // Up navigation finishes the edit screen, and its result code is delivered to the list's
        // for-result request.
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivityForResult().intent,
                shadowOf(doc).getResultCode(), null);
        // The wait lasts until the renamed document is loaded and the adapter shows every entry,
        // so tap finds a bound row for it.
        Runs.waitFor(() -> documents.allDocs.stream().anyMatch(r -> "Run lease".equals(r.name))
                && documents.adapter.getItemCount() == documents.allDocs.size());
        shadowOf(documents).clickMenuItem(R.id.select);
        // Selection mode is on before the tap, so the tap marks the row that delete then acts on.
        assertSelectAllCoversNoAction(documents);
        tap(documents, "Run lease");
        shadowOf(documents).clickMenuItem(R.id.delete);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "sure"
        // The document's folder leaves the scanner and appears under Trash with its PDF name kept.
        ShadowLooper.idleMainLooper();
        assertFalse(folder.exists());
        assertTrue(new File(AppUtils.getFileDataPath(doc) + "/Trash/Run lease/Run lease.pdf").exists());
    }

    @Test
    public void htmlAndTextFromTheDriveBecomePdfs() throws Exception {
        // The drive listing uses this account; the property is JVM-wide.
        System.setProperty("faxapp.google.account", "someone@example.com");
        // write puts both files under the server's cloud/drive folder, so the listing holds
        // exactly these two.
        write("drive/memo.html", "<html><body><p>Quarterly memo<br>page one</p></body></html>");
        write("drive/note.txt", "Call the office before noon.");
        SendFaxActivity send = (SendFaxActivity) Runs.click(Runs.home(), R.id.new_fax_bt);
        String[] names = {"memo.html", "note.txt"};
        String[] texts = {"Quarterly memo", "Call the office before noon."};
        for (int i = 0; i < names.length; i++) {
            // Entry 0 of drive_menu opens the drive picker from the compose screen.
            send.openSource(send.getResources().getStringArray(R.array.drive_menu)[0]);
            Activity_GoogleDrive drive = (Activity_GoogleDrive) Runs.next(send);
            Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
            shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            Runs.waitFor(() -> drive.driveAdapter.getCount() == 2);
            // Listing order is not assumed: row 0 is clicked if it holds the wanted name,
            // otherwise row 1.
            shadowOf(drive.listView).performItemClick(names[i].equals(drive.driveAdapter.getItem(0).getName()) ? 0 : 1);
            // count is an effectively final copy of i + 1 for the lambda, since the loop variable
            // i cannot be captured.
            int count = i + 1;
            Runs.waitFor(() -> send.docList.size() == count);
            String made = send.docList.get(i).path;
            // Each pick must arrive as a PDF whose extracted text contains the source's text, for
            // example "Quarterly memo" from the HTML.
            assertTrue(made, made.endsWith(".pdf"));
            try (PDDocument pdf = PDDocument.load(new File(made))) {
                assertTrue(new PDFTextStripper().getText(pdf).contains(texts[i]));
            }
        }
        Runs.png(send, "documents-converted");
    }

    @Test
    public void sendAsFaxAddsTheDocumentToTheOpenComposeScreen() throws Exception {
        // Makes a two-page document named Lease in the scanner folder.
        DocumentJobsTest.makeDoc(new File(AppUtils.getFileDataPath(RuntimeEnvironment.getApplication()), "scanner"), "Lease", 2);
        SendFaxActivity send = (SendFaxActivity) Runs.click(Runs.home(), R.id.new_fax_bt);
        send.faxNumberEdit.setText("2125550100");
        // Entry 3 of resource_menu opens the documents list from the compose screen.
        send.openSource(send.getResources().getStringArray(R.array.resource_menu)[3]);
        DocumentActivity documents = (DocumentActivity) Runs.next(send);
        Runs.waitFor(() -> documents.allDocs.stream().anyMatch(r -> "Lease".equals(r.name))
                && documents.adapter.getItemCount() == documents.allDocs.size());
        tap(documents, "Lease");
        EditDocumentActivity doc = (EditDocumentActivity) Runs.next(documents);
        Runs.waitFor(() -> doc.pageCount == 2);

        // Share opens a dialog, and its send button sends the document as a fax.
        doc.findViewById(R.id.share_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).performClick();
        // The hand-off must land on the same compose screen, with both pages added and the typed
        // number kept.
        assertSame(send, Runs.handOff(doc, send));
        assertEquals(2, send.docList.size());
        assertEquals("2125550100", send.getNumberDigits());
    }

    /** The selection's Select all box is shown where it covers none of the toolbar's actions. */
    private static void assertSelectAllCoversNoAction(DocumentActivity documents) {
        // A layout request plus an idle pass makes the global rectangles current before they are
        // read.
        documents.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper();
        Rect box = new Rect();
        assertTrue(documents.selectAllBox.getGlobalVisibleRect(box));
        // The toolbar's ActionMenuView is found among its children; four action views are
        // expected, and none may intersect the Select all box.
        ActionMenuView actions = null;
        for (int i = 0; i < documents.toolbar.getChildCount(); i++) {
            if (documents.toolbar.getChildAt(i) instanceof ActionMenuView) {
                actions = (ActionMenuView) documents.toolbar.getChildAt(i);
            }
        }
        assertEquals(4, actions.getChildCount());
        Rect action = new Rect();
        for (int k = 0; k < actions.getChildCount(); k++) {
            actions.getChildAt(k).getGlobalVisibleRect(action);
            assertFalse(action.toShortString(), Rect.intersects(box, action));
        }
    }

    /** A tap on a document's row, as the list's row view takes it. */
    private static void tap(DocumentActivity activity, String name) {
        // The list is laid out 4000 tall so that rows are bound; findViewHolderForAdapterPosition
        // returns null for an unbound row, and the cast call would then throw.
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Every row whose name matches gets a click on its holder's parentLayout.
        for (int i = 0; i < activity.allDocs.size(); i++) {
            if (name.equals(activity.allDocs.get(i).name)) {
                ((DocumentAdapter.DocumentViewHolder) list.findViewHolderForAdapterPosition(i)).parentLayout.performClick();
            }
        }
    }

    /**
     * Writes UTF-8 text under the server's cloud folder, creating parent folders first.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(server.dataDir, "cloud/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
