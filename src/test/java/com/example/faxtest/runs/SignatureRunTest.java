/*
 * Follows a drawn signature from the pad onto two kinds of pages. The first is a scanned page's
 * JPEG. The second is page 1 of the document's PDF after the document is sent to the fax screen. A
 * scanned document is written to disk first, in the folder layout the scan flow uses, so the
 * documents list shows it. Results between screens are handed back by hand with receiveResult.
 * Both signed pages are checked with assertInLowerRight on the ink box that PlaceSignatureTest.ink
 * finds. The xhdpi 360×640 dp qualifiers give the screens a fixed size for placement.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.Signature.Activity_Edit_Signature;
import com.example.Signature.AddSignatureActivity;
import com.example.Signature.EditSignatureTest;
import com.example.Signature.PlaceSignatureTest;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.activity.ShowPdfActivity;
import com.example.faxtest.document.DocumentActivity;
import com.example.faxtest.document.DocumentAdapter;
import com.example.faxtest.document.EditDocumentActivity;
import com.example.faxtest.document.ScanAddSignatureActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppUtils;

/** From the app's start: a signature drawn and saved goes onto a scanned page, then onto a page of the document's PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignatureRunTest {

    @Test
    public void drawnSignatureSignsAScannedPageAndAPdfPage() throws Exception {
        // The document is written before the app starts so the documents list loads it on opening.
        File page = scannedDocument("Run letter");
        DocumentActivity documents = (DocumentActivity) Runs.click(Runs.home(), R.id.scan_ll);
        // Waits until the adapter has loaded and its count equals allDocs. tapDocument needs
        // adapter positions to match allDocs indexes.
        Runs.waitFor(() -> documents.adapter.getItemCount() > 0 && documents.adapter.getItemCount() == documents.allDocs.size());
        EditDocumentActivity doc = (EditDocumentActivity) tapDocument(documents, "Run letter");
        Runs.waitFor(() -> doc.pageCount == 1);

        // the page's sign button → placing screen → no signature yet: the pad, drawn on and saved
        ScanAddSignatureActivity place = (ScanAddSignatureActivity) Runs.click(doc, R.id.add_signature);
        // The placing screen has no saved signature yet, so its add button opens the drawing pad.
        Activity_Edit_Signature pad = (Activity_Edit_Signature) Runs.click(place, R.id.add_signature);
        // A zigzag stroke of 21 points, with x going from 60 to 260 in steps of 10 and y
        // alternating between 120 and 150.
        float[][] points = new float[21][];
        for (int i = 0; i <= 20; i++) {
            points[i] = new float[]{60 + 10 * i, 120 + (i % 2) * 30};
        }
        EditSignatureTest.stroke(pad.findViewById(R.id.sign_view), points);
        shadowOf(pad).clickMenuItem(R.id.save);
        // The pad's result carries the saved signature image's path under "path".
        String signature = shadowOf(pad).getResultIntent().getStringExtra("path");
        assertTrue(new File(signature).exists());
        // The pad's result is delivered to the placing screen with the intent that screen started,
        // as the system would deliver it.
        shadowOf(place).receiveResult(shadowOf(place).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        assertEquals(2, place.contentLayout.getChildCount());   // the page and the new signature on it

        // Saving the placing screen writes the signed page in the background, so its result is
        // awaited before being forwarded to the document screen.
        shadowOf(place).clickMenuItem(R.id.save);
        Runs.waitFor(() -> shadowOf(place).getResultIntent() != null);
        shadowOf(doc).receiveResult(shadowOf(doc).getNextStartedActivityForResult().intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        Runs.waitFor(() -> doc.pageCount == 1);
        // The page JPEG on disk is read again; the signature must now be inked in its lower right.
        Bitmap signedPage = BitmapFactory.decodeFile(page.getPath());
        assertInLowerRight(PlaceSignatureTest.ink(signedPage), signedPage);
        Runs.png(signedPage, "signature-scanned-page");

        // the document sent as a fax; its PDF page opened from the send screen and signed
        doc.findViewById(R.id.share_doc).performClick();
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.send_btn).performClick();
        // The share dialog's send button opens the send screen with this document.
        SendFaxActivity send = (SendFaxActivity) Runs.next(doc);
        Runs.waitFor(() -> send.docList.size() == 1);
        // Opens the PDF viewer from the send screen's document tile.
        ShowPdfActivity viewer = (ShowPdfActivity) tapPdf(send);
        AddSignatureActivity sign = (AddSignatureActivity) Runs.click(viewer, R.id.item_sign);
        // Signing can start only once the page bitmap has loaded.
        Runs.waitFor(() -> sign.pageBitmap != null);
        ViewGroup strip = sign.findViewById(R.id.signature_ll);
        // The first child of the signature strip is the signature saved above; tapping it places
        // it on the page.
        strip.getChildAt(0).performClick();
        shadowOf(sign).clickMenuItem(R.id.save);
        // Saving hands control back to the same send screen instance.
        assertSame(send, Runs.handOff(sign, send));
        // the send screen's document is now the signed copy
        Runs.waitFor(() -> send.docList.size() > 0 && send.docList.get(0).title.contains("/sigDoc/"));
        // The document entry's title holds the signed PDF's file path.
        File pdf = new File(send.docList.get(0).title);

        // Renders page 0 of the signed PDF into a 595×842 bitmap, the A4 size in points, so the
        // ink box can be checked.
        PdfiumCore core = new PdfiumCore(sign);
        PdfDocument signed = core.newDocument(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        core.openPage(signed, 0);
        Bitmap rendered = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        core.renderPageBitmap(signed, rendered, 0, 0, 0, 595, 842);
        assertInLowerRight(PlaceSignatureTest.ink(rendered), rendered);
        Runs.png(rendered, "signature-pdf-page");
    }

    /** A scanned document as the scan flow saves it: one white page JPEG and its PDF. */
    private static File scannedDocument(String name) throws Exception {
        // The same folder layout as the scan flow uses: scanner/<name>, holding page JPEGs ending
        // "_0_1.jpg" and "<name>.pdf".
        File dir = new File(AppUtils.getFileDataPath(RuntimeEnvironment.getApplication()) + "/scanner/" + name);
        dir.mkdirs();
        // A plain white page, so any ink found later can come only from the signature.
        Bitmap white = Bitmap.createBitmap(600, 848, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File page = new File(dir, "20260101120000000_0_1.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            white.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // An A4 PDF with the page image scaled to fit, opened and closed around the one add.
        Document pdf = new Document(PageSize.A4);
        PdfWriter.getInstance(pdf, new FileOutputStream(new File(dir, name + ".pdf")));
        pdf.open();
        Image image = Image.getInstance(page.getPath());
        image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
        pdf.add(image);
        pdf.close();
        return page;
    }

    /**
     * Clicks every row whose document name matches. This relies on adapter positions matching
     * allDocs indexes, then returns the screen the click started.
     */
    private static Activity tapDocument(DocumentActivity documents, String name) throws Exception {
        RecyclerView list = documents.recyclerView;
        layout(list);
        for (int i = 0; i < documents.allDocs.size(); i++) {
            if (name.equals(documents.allDocs.get(i).name)) {
                ((DocumentAdapter.DocumentViewHolder) list.findViewHolderForAdapterPosition(i)).parentLayout.performClick();
            }
        }
        return Runs.next(documents);
    }

    /**
     * Clicks the first page tile whose parent is tagged "show_doc", meaning a document tile; other
     * tiles are skipped.
     */
    private static Activity tapPdf(SendFaxActivity send) throws Exception {
        layout(send.pageList);
        for (int i = 0; i < send.pageAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = send.pageList.findViewHolderForAdapterPosition(i);
            if (holder instanceof app.adapter.DocumentPageAdapter.PageViewHolder
                    && "show_doc".equals(((app.adapter.DocumentPageAdapter.PageViewHolder) holder).parentLayout.getTag(R.string.tag_id_1))) {
                ((app.adapter.DocumentPageAdapter.PageViewHolder) holder).parentLayout.performClick();
                break;
            }
        }
        return Runs.next(send);
    }

    /**
     * The same 1080×4000 layout that view holders need before they can be looked up.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The signature lands where the placing screens first put it: inside the page's lower right. */
    private static void assertInLowerRight(Rect ink, Bitmap page) {
        // The ink box must lie inside the page, with its centre right of the middle and below
        // three quarters of the height. For a 595×842 page, that means centerX above 297 and
        // centerY above 631.
        assertNotNull("no ink on the page", ink);
        assertTrue(ink.toString(), ink.left > 0 && ink.right < page.getWidth() && ink.bottom < page.getHeight());
        assertTrue(ink.toString(), ink.centerX() > page.getWidth() / 2 && ink.centerY() > page.getHeight() * 3 / 4);
    }
}
