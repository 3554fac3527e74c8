/*
 * Exercises the document screens under Robolectric: listing the scanner root, thumbnails, new
 * folder, move, merge, delete to trash, rename, share, the page list, page deletion and PDF
 * import. Helpers build document folders on disk. makeDoc writes page JPEGs and a PDF whose page
 * widths identify page order, and reorderedPages renames and recolours the JPEGs so order can be
 * read from pixels. Tests then read results back through widths and JPEG pixels. Work that
 * finishes off the main thread is awaited with waitFor, which pumps the main looper between polls.
 * Before each test, setUp fixes the screen size and makes sure the scanner directory exists.
 */
package com.example.faxtest.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.model.ImageRecord;
import app.util.AppUtils;

/** The scanner's document jobs, each through its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentJobsTest {
    /**
     * root is the app's data path. scanner is the subdirectory that the document list reads, and
     * Trash sits beside it under root.
     */
    File root, scanner;

    @Before
    public void setUp() {
        // These static fields are set before any activity is built, so each test starts from the
        // same screen size.
        MyApplication.screenWidth = 1080;
        MyApplication.screenHeight = 1920;
        root = new File(AppUtils.getFileDataPath(RuntimeEnvironment.getApplication()));
        scanner = new File(root, "scanner");
        scanner.mkdirs();
    }

    /** A document folder: page JPEGs and <name>.pdf whose page i is (i + 1) * 100 points wide. */
    public static File makeDoc(File parent, String name, int pages) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        // The initial 100 x 500 size is replaced by setPageSize before the first page opens.
        Document doc = new Document(new Rectangle(100, 500));
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(new File(dir, name + ".pdf")));
        for (int i = 0; i < pages; i++) {
            Bitmap page = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.GRAY);
            // The name is a fixed time prefix with i appended, then "_", the index i, and "_1".
            // With ten or more pages the prefix gains a digit.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "2026010112000000" + i + "_" + i + "_1.jpg"))) {
                page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The size set here applies to the page that the following open or newPage starts, so
            // widths run 100, 200, 300 and so on.
            doc.setPageSize(new Rectangle((i + 1) * 100, 500));
            if (i == 0) {
                doc.open();
            } else {
                doc.newPage();
            }
            // Marking the page non-empty makes iText emit it even though nothing is drawn. Without
            // this, empty pages are dropped and the PDF can end up with no pages.
            writer.setPageEmpty(false);
        }
        doc.close();
        return dir;
    }

    /** As after a reorder: page i's time prefix falls as i rises; its grey is (first + i) * 40. */
    static void reorderedPages(File dir, int first) throws Exception {
        for (File page : dir.listFiles((d, n) -> n.endsWith(".jpg"))) {
            // The index is the second "_" field, which the makeDoc names carry.
            int i = Integer.parseInt(page.getName().split("_")[1]);
            Bitmap grey = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
            // The grey level is (first + i) * 40. For example, first 4 and i 1 gives 200. It stays
            // within 255 only while first + i is at most 6.
            grey.eraseColor(Color.rgb((first + i) * 40, (first + i) * 40, (first + i) * 40));
            page.delete();
            // The prefix digit becomes 9 - i, so sorting by name reverses the index order: page 0
            // gets 9 and page 3 gets 6. The index field stays i, which is what the merge test
            // checks against.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "2026010112000000" + (9 - i) + "_" + i + "_1.jpg"))) {
                grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    static int[] widths(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        int[] w = new int[reader.getNumberOfPages()];
        for (int i = 0; i < w.length; i++) {
            // PdfReader numbers pages from 1.
            w[i] = (int) reader.getPageSize(i + 1).getWidth();
        }
        reader.close();
        return w;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // It polls up to 300 times at 20 ms, about 6 s, running queued main-looper tasks each time
        // so that results posted from background work are applied.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check reports "timed out" if the condition never held.
        assertTrue("timed out", done.getAsBoolean());
    }

    DocumentActivity openScanner() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class).putExtra("count", 0)).setup().get();
        // Both the adapter's rows and folderTargets fill asynchronously, so the helper waits for
        // both before any test uses them.
        waitFor(() -> activity.adapter.getItemCount() > 0 && activity.folderTargets.size() > 0);
        return activity;
    }

    int indexOf(DocumentActivity activity, String name) {
        for (int i = 0; i < activity.allDocs.size(); i++) {
            if (name.equals(activity.allDocs.get(i).name)) {
                return i;
            }
        }
        // Throwing rather than returning -1 makes a missing document fail with its name.
        throw new AssertionError(name + " not listed");
    }

    /** The row that the laid-out list shows for a document. */
    DocumentAdapter.DocumentViewHolder row(DocumentActivity activity, String name) {
        RecyclerView list = activity.recyclerView;
        // Without measure and layout, the RecyclerView creates no rows and
        // findViewHolderForAdapterPosition returns null. 4000 px of height leaves room for every
        // row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (DocumentAdapter.DocumentViewHolder) list.findViewHolderForAdapterPosition(indexOf(activity, name));
    }

    /** A tap on a row, as the list's row view takes it. */
    void tap(DocumentActivity activity, String name) {
        row(activity, name).parentLayout.performClick();
    }

    void select(DocumentActivity activity, String... names) {
        // Selection mode is entered first, so the following taps select rows instead of opening
        // documents.
        shadowOf(activity).clickMenuItem(R.id.select);
        for (String name : names) {
            tap(activity, name);
        }
    }

    AlertDialog latestDialog() {
        // Idling first lets a dialog shown from a posted task exist before the latest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsFoldersAndDocumentsOfTheScannerRoot() throws Exception {
        makeDoc(scanner, "Lease", 2);
        // A directory with the _FOLDER suffix is listed as a folder named without the suffix, here
        // "Bills".
        makeDoc(new File(scanner, "Bills_FOLDER"), "Power", 1);

        DocumentActivity activity = openScanner();

        assertEquals(1, activity.allDocs.get(indexOf(activity, "Bills")).height);  // documents in the folder
        assertEquals(0, activity.allDocs.get(indexOf(activity, "Bills")).width);   // a folder
        assertEquals(2, activity.allDocs.get(indexOf(activity, "Lease")).height);  // pages
        assertEquals(2, activity.totalCount);
        tap(activity, "Lease");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDocumentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(scanner, "Lease").getPath(), open.getStringExtra("path"));
    }

    @Test
    public void aRowBoundToAnotherDocumentKeepsThatDocumentsThumbnail() throws Exception {
        makeDoc(scanner, "Lease", 1);
        makeDoc(scanner, "Power", 1);
        DocumentActivity activity = openScanner();
        DocumentAdapter.DocumentViewHolder row = row(activity, "Lease");
        ImageRecord lease = activity.allDocs.get(indexOf(activity, "Lease"));
        ImageRecord power = activity.allDocs.get(indexOf(activity, "Power"));
        // Both thumbnails must have loaded once before Lease's is cleared, so only the reload
        // below is in flight.
        waitFor(() -> lease.thumbnail != null && power.thumbnail != null);

        // Scrolling binds the row to Power while Lease's thumbnail is still loading.
        lease.thumbnail = null;
        // Binding Lease starts a thumbnail load for this row. Rebinding the same row to Power
        // right after means Lease's late result must not replace Power's image.
        activity.adapter.onBindViewHolder(row, indexOf(activity, "Lease"));
        activity.adapter.onBindViewHolder(row, indexOf(activity, "Power"));
        waitFor(() -> lease.thumbnail != null);
        // The sleep and idle give any late Lease callback time to post and run before the
        // assertion.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(power.thumbnail, ((BitmapDrawable) row.thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void newFolder() throws Exception {
        makeDoc(scanner, "Lease", 1);
        DocumentActivity activity = openScanner();

        activity.findViewById(R.id.new_folder_iv).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("Taxes");
        dialog.findViewById(R.id.create_bt).performClick();

        // The folder is created on disk with the _FOLDER suffix while being listed as plain
        // "Taxes".
        assertTrue(new File(scanner, "Taxes_FOLDER").isDirectory());
        waitFor(() -> activity.allDocs.stream().anyMatch(r -> "Taxes".equals(r.name)));
    }

    @Test
    public void moveADocumentIntoAFolder() throws Exception {
        makeDoc(scanner, "Lease", 1);
        new File(scanner, "Home_FOLDER").mkdirs();
        DocumentActivity activity = openScanner();
        // The move dialog lists targets from this count, so the test waits until the one folder is
        // known.
        waitFor(() -> activity.moveFolderCount == 1);

        select(activity, "Lease");
        shadowOf(activity).clickMenuItem(R.id.move);
        ListView targets = latestDialog().findViewById(R.id.listview);
        // Home is the only folder, so it sits at position 0.
        targets.performItemClick(null, 0, 0);   // "Home"

        assertTrue(new File(scanner, "Home_FOLDER/Lease/Lease.pdf").exists());
        assertFalse(new File(scanner, "Lease").exists());
    }

    @Test
    public void mergeTwoDocumentsIntoOnePdfAndKeepsThePagesInItsOrder() throws Exception {
        // A's pages get greys 0, 40, 80 and 120. B's pages get 160 and 200 through first = 4. Name
        // order is reversed in both documents.
        reorderedPages(makeDoc(scanner, "A", 4), 0);
        reorderedPages(makeDoc(scanner, "B", 2), 4);
        DocumentActivity activity = openScanner();

        select(activity, "A", "B");
        shadowOf(activity).clickMenuItem(R.id.merge);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("AB");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File merged = new File(scanner, "AB");
        int[] pages = widths(new File(merged, "AB.pdf"));
        assertEquals(6, pages.length);
        File[] pictures = merged.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(6, pictures.length);
        for (File picture : pictures) {
            int index = Integer.parseInt(picture.getName().split("_")[1]);
            // If the merged files are numbered in page order, A then B, then index k has grey k *
            // 40: k = 5 gives 200, B's second page. The delta of 6 absorbs JPEG error.
            assertEquals(picture.getName(), index * 40, Color.red(BitmapFactory.decodeFile(picture.getPath()).getPixel(10, 15)), 6);
        }
        assertFalse(new File(scanner, "A").exists());
        assertFalse(new File(scanner, "B").exists());
    }

    @Test
    public void deleteMovesToTrashAndAClashGetsItsOwnName() throws Exception {
        // The trash already holds a "Lease", so moving the new one there has to pick another name.
        makeDoc(new File(root, "Trash"), "Lease", 1);   // an earlier deleted "Lease"
        makeDoc(scanner, "Lease", 2);
        DocumentActivity activity = openScanner();

        select(activity, "Lease");
        shadowOf(activity).clickMenuItem(R.id.delete);
        // In this dialog the negative button is the confirming one.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "sure"
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(scanner, "Lease").exists());
        // The moved document gets a name beginning "Lease " and keeps its two pages.
        File[] trashed = new File(root, "Trash").listFiles((d, n) -> n.startsWith("Lease "));
        assertEquals(1, trashed.length);
        assertEquals(2, trashed[0].listFiles((d, n) -> n.endsWith(".jpg")).length);
        // the earlier one keeps its single page, with nothing moved inside it
        assertEquals(1, new File(root, "Trash/Lease").list().length - 1);
    }

    EditDocumentActivity openDocument(File dir) throws Exception {
        EditDocumentActivity activity = Robolectric.buildActivity(EditDocumentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditDocumentActivity.class).putExtra("path", dir.getPath())).setup().get();
        // pageCount is filled by asynchronous loading, so the wait ends once pages are known.
        waitFor(() -> activity.pageCount > 0);
        return activity;
    }

    @Test
    public void renameADocument() throws Exception {
        EditDocumentActivity activity = openDocument(makeDoc(scanner, "Lease", 2));

        shadowOf(activity).clickMenuItem(R.id.rename);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("Lease 2026");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(scanner, "Lease 2026/Lease 2026.pdf").exists());
        assertFalse(new File(scanner, "Lease").exists());
        assertEquals("Lease 2026", activity.docName);
    }

    @Test
    public void renameToAnExistingDocumentKeepsTheDocument() throws Exception {
        makeDoc(scanner, "Taxes", 1);
        EditDocumentActivity activity = openDocument(makeDoc(scanner, "Lease", 2));

        shadowOf(activity).clickMenuItem(R.id.rename);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("Taxes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Renaming to a name already taken leaves the folder, its PDF and docName unchanged.
        assertTrue(new File(scanner, "Lease/Lease.pdf").exists());
        assertEquals("Lease", activity.docName);
    }

    @Test
    public void shareAsPdfOpensTheChooser() throws Exception {
        EditDocumentActivity activity = openDocument(makeDoc(scanner, "Lease", 1));

        activity.findViewById(R.id.share_doc).performClick();
        // Choosing the PDF option starts the share chooser directly.
        latestDialog().findViewById(R.id.rb_pdf).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The stream Uri must point at the document's own PDF.
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdf.toString(), pdf.toString().endsWith("Lease.pdf"));
    }

    @Test
    public void pageListReturnsTheTappedPage() throws Exception {
        EditDocumentActivity doc = openDocument(makeDoc(scanner, "Lease", 3));

        shadowOf(doc).clickMenuItem(R.id.list);
        Intent toList = shadowOf(doc).getNextStartedActivity();
        assertEquals(ListPageActivity.class.getName(), toList.getComponent().getClassName());
        ListPageActivity list = Robolectric.buildActivity(ListPageActivity.class, toList).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        ((app.adapter.EditPicAdapter.PicViewHolder) grid.findViewHolderForAdapterPosition(2)).root.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list returns result code 850 with the tapped page's position as the "position"
        // extra, then finishes.
        assertEquals(850, shadowOf(list).getResultCode());
        assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("position", -1));
        assertTrue(list.isFinishing());
    }

    @Test
    public void deletingAPageKeepsTheOthersListed() throws Exception {
        File lease = makeDoc(scanner, "Lease", 3);
        // Deleting the middle page of three leaves two pages, both on screen and on disk.
        ListPageActivity list = deletePageInList(lease, 1);

        assertFalse(list.isFinishing());
        assertEquals(2, list.adapter.getItemCount());
        assertEquals(2, lease.listFiles((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    @Config(shadows = {PdfBoxPdfRenderer.class, PdfBoxPdfRenderer.Page.class})
    public void importTwoPdfsAsOneDocument() throws Exception {
        File a = new File(makeDoc(root, "A", 2), "A.pdf");
        File b = new File(makeDoc(root, "B", 1), "B.pdf");
        ArrayList<String> uris = new ArrayList<>();
        uris.add(Uri.fromFile(a).toString());
        uris.add(Uri.fromFile(b).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDocumentActivity.class)
                .setAction("new_scan").putExtra("fileType", "pdf").putExtra("data", uris)
                .putExtra("path", scanner.getPath());
        EditDocumentActivity doc = Robolectric.buildActivity(EditDocumentActivity.class, intent).setup().get();
        // Import finishes asynchronously; three pages means both PDFs were read.
        waitFor(() -> doc.pages.size() == 3);

        File folder = new File(doc.folderPath);
        // A gives pages 100 and 200 wide and B one 100 wide, so these widths show the pages kept
        // file order.
        assertArrayEquals(new int[]{100, 200, 100}, widths(new File(folder, folder.getName() + ".pdf")));
        assertEquals(3, folder.listFiles((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void deletingTheOnlyPageRemovesTheDocument() throws Exception {
        File lease = makeDoc(scanner, "Lease", 1);
        ListPageActivity list = deletePageInList(lease, 0);

        // Deleting the last page returns 851, finishes the list and removes the document folder.
        assertEquals(851, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        assertFalse(lease.exists());
    }

    /** Opens the document's page list, long-presses the page at position and deletes it. */
    private ListPageActivity deletePageInList(File document, int position) throws Exception {
        EditDocumentActivity doc = openDocument(document);
        shadowOf(doc).clickMenuItem(R.id.list);
        ListPageActivity list = Robolectric.buildActivity(ListPageActivity.class,
                shadowOf(doc).getNextStartedActivity()).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        ((app.adapter.EditPicAdapter.PicViewHolder) grid.findViewHolderForAdapterPosition(position)).root.performLongClick();

        shadowOf(list).clickMenuItem(R.id.delete);
        // In this dialog the positive button confirms the delete.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
