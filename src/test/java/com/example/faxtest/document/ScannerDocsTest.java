/*
 * Robolectric tests for editing a scanned document's pages: reordering them in ReorderActivity and
 * deleting one in ShowPdfActivity. makeDoc fills a scanner folder with gray JPEGs and a PDF built
 * by writePdf, whose page widths encode page order, and widths reads that order back after a save.
 * Each test puts its page list into the PageStore singleton before starting the activity, so that
 * list must be in place before setup.
 */
package com.example.faxtest.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;


import com.appxy.tinyfax.R;
import com.example.faxtest.activity.ShowPdfActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.model.PdfRenderState;
import app.util.AppUtils;
import model.PageStore;

@RunWith(RobolectricTestRunner.class)
public class ScannerDocsTest {

    /** A PDF whose page i is (i + 1) * 100 points wide, so page order can be read back. */
    public static void writePdf(File pdf, int pages) throws Exception {
        // The rectangle given here is replaced inside the loop: setPageSize takes effect on the
        // next open or newPage, which is why it comes before both.
        Document doc = new Document(new Rectangle(100, 500));
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        for (int i = 0; i < pages; i++) {
            doc.setPageSize(new Rectangle((i + 1) * 100, 500));
            if (i == 0) {
                doc.open();
            } else {
                doc.newPage();
            }
            // Without marking the page non-empty, the writer skips blank pages, and the file would
            // have fewer pages than asked for. With pages = 3 the widths are 100, 200 and 300.
            writer.setPageEmpty(false);
        }
        doc.close();
    }

    /** The page widths of a PDF, in page order. */
    public static int[] widths(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        int[] w = new int[reader.getNumberOfPages()];
        for (int i = 0; i < w.length; i++) {
            // PdfReader numbers pages from 1, hence i + 1.
            w[i] = (int) reader.getPageSize(i + 1).getWidth();
        }
        reader.close();
        return w;
    }

    private static File makeDoc(String name, int pages, ArrayList<PdfRenderState> states) throws Exception {
        // Each document gets its own folder under the app's data path in "scanner", named after
        // the document.
        File dir = new File(AppUtils.getFileDataPath(RuntimeEnvironment.getApplication()) + "/scanner/" + name);
        dir.mkdirs();
        for (int i = 0; i < pages; i++) {
            Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            // Names are a fixed prefix with i appended, then "_i_1". The tests below read both
            // numbers back after a reorder.
            File image = new File(dir, "2026010112000000" + i + "_" + i + "_1.jpg");
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            PdfRenderState state = new PdfRenderState();
            // Each scanner page entry carries its image path in title. The same order is used for
            // the PDF's pages.
            state.title = image.getPath();
            states.add(state);
        }
        writePdf(new File(dir, name + ".pdf"), pages);
        return dir;
    }

    @Test
    public void reorderMovesPdfPagesAndRenamesImages() throws Exception {
        ArrayList<PdfRenderState> pages = new ArrayList<>();
        File dir = makeDoc("Doc1", 3, pages);
        // The activity reads its pages from this shared singleton, not from the intent.
        PageStore.getInstance().pages = pages;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReorderActivity.class);
        intent.putExtra("folder", dir.getPath());
        ActivityController<ReorderActivity> controller = Robolectric.buildActivity(ReorderActivity.class, intent).setup();
        ReorderActivity activity = controller.get();
        // the first page dragged onto the third slot
        activity.gridView.dragPosition = 0;
        // After the move the order is old pages 1, 2, 0, which is the width list [200, 300, 100]
        // checked below.
        activity.gridView.moveTo(2);
        shadowOf(activity).clickMenuItem(R.id.save);

        assertEquals("[200, 300, 100]", java.util.Arrays.toString(widths(new File(dir, "Doc1.pdf"))));
        // Old page 0's file keeps its prefix and first index but now ends in _2_1, its new slot.
        // Old page 1's file now ends in _0_1.
        assertTrue(new File(dir, "20260101120000000_2_1.jpg").exists());
        assertTrue(new File(dir, "20260101120000001_0_1.jpg").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showPdfDeletesAPageOnSave() throws Exception {
        ArrayList<PdfRenderState> pages = new ArrayList<>();
        File dir = makeDoc("Doc2", 3, pages);
        File pdf = new File(dir, "Doc2.pdf");
        ArrayList<PdfRenderState> docPages = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            PdfRenderState state = new PdfRenderState();
            state.title = pdf.getPath();
            state.path = pdf.getPath();
            // currentPage counts from 1, one entry per PDF page, all pointing at the same file.
            state.currentPage = i;
            docPages.add(state);
        }
        PageStore.getInstance().pages = docPages;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPdfActivity.class);
        intent.putExtra("pdfPath", pdf.getPath());
        ShowPdfActivity activity = Robolectric.buildActivity(ShowPdfActivity.class, intent).setup().get();
        activity.findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_page).performClick();
        activity.findViewById(R.id.save_iv).performClick();

        // The test expects result code 609 once the edited document has been saved.
        assertEquals(609, shadowOf(activity).getResultCode());
        // the edited document replaces the three entries with its two remaining pages
        assertEquals(2, docPages.size());
        // The widths left are those of pages 2 and 3, so the page removed was the 100-point first
        // page. The first entry's title names the rewritten PDF.
        assertEquals("[200, 300]", java.util.Arrays.toString(widths(new File(docPages.get(0).title))));
    }
}
