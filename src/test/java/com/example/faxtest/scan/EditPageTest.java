/*
 * Robolectric tests that add two album pictures to an existing one-page document, open the first
 * added page in the page editor, act on it there, and then check the saved page image and the
 * document's PDF. setUp writes the document folder with one JPEG and a one-page PDF. openEditor
 * walks the document screen, the album result and the page grid to the editor, and leaves
 * document, pages, toEditor and page set. saveAndCountPdfPages reads those fields, so it only
 * works after openEditor. waitFor polls for work that finishes later, running main-looper tasks
 * between checks.
 */
package com.example.faxtest.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.EditDocActivity;
import com.example.faxtest.document.EditDocumentActivity;
import com.example.faxtest.document.EditMiltPictureActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.convert.MediaItem;
import app.util.AppUtils;

/** The page editor's jobs: two album pictures are added to a document and the first is edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPageTest {
    // the sheet in the 600 x 800 photo: TL, TR, BR, BL
    static final int[] PAGE = {110, 90, 490, 120, 520, 720, 80, 700};
    /**
     * The running application, cast so the test can set its static screen size and fill its
     * cachedItems list, which is how album picks reach the document screen.
     */
    MyApplication app;
    /**
     * root is the app's file data path; doc is scanner/Lease under it, the document folder every
     * test saves into and whose Lease.pdf is counted.
     */
    File root, doc;
    /**
     * Set by openEditor and used afterwards to hand the editor's result back and to press Save.
     */
    EditDocumentActivity document;
    EditMiltPictureActivity pages;
    /**
     * The intent the grid used to start the editor; receiveResult needs this same intent to route
     * the editor's answer back to the grid.
     */
    Intent toEditor;
    /**
     * The image file of the grid's first page, read from errorMessage of the first entry of
     * pages.pages; tests decode it after saving, or check that it is gone after a delete.
     */
    File page;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The static screen size is fixed before any screen is built, to the same 1080 x 1920 that
        // ScanFlowTest uses.
        MyApplication.screenWidth = 1080;
        MyApplication.screenHeight = 1920;
        root = new File(AppUtils.getFileDataPath(app));
        doc = new File(root, "scanner/Lease");
        // mkdirs also creates the scanner folder in between.
        doc.mkdirs();
        // a one-page document: its JPEG and PDF
        Bitmap first = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // A plain 20 x 30 grey picture is enough for the existing page, since only the added pages
        // are checked.
        first.eraseColor(Color.GRAY);
        ScanImages.jpegFile(first, new File(doc, "20260101120000000_0_1.jpg"));
        // setPageEmpty(false) makes close() write the blank 100 x 500 page; a document closed with
        // no content would have no pages, and iText refuses to close it that way. This is the "1"
        // in the later counts of 3 = 1 + 2.
        Document pdf = new Document(new Rectangle(100, 500));
        PdfWriter writer = PdfWriter.getInstance(pdf, new FileOutputStream(new File(doc, "Lease.pdf")));
        pdf.open();
        writer.setPageEmpty(false);
        pdf.close();
    }

    /** Document screen → camera answers "gallery" → two album pictures → page grid → tap page 1. */
    EditDocActivity openEditor(Bitmap picture) throws Exception {
        document = Robolectric.buildActivity(EditDocumentActivity.class,
                new Intent(app, EditDocumentActivity.class).putExtra("path", doc.getPath())).setup().get();
        // The document screen counts as loaded once it reports at least one page; only then is it
        // fed the camera answer.
        waitFor(() -> document.pageCount > 0);
        // This direct call with these request and result codes and no data is what makes the
        // document screen start the album screen, whose intent is taken off the queue next.
        document.onActivityResult(750, 760, null);
        Intent album = shadowOf(document).getNextStartedActivity();
        // Two copies of the same picture are written as album0.jpg and album1.jpg, and their file
        // URIs are put in cachedItems before the album result arrives. This is why a saved
        // document has 3 pages.
        for (int i = 0; i < 2; i++) {
            MediaItem item = new MediaItem();
            item.uri = Uri.fromFile(ScanImages.jpegFile(picture, new File(root, "album" + i + ".jpg"))).toString();
            app.cachedItems.add(item);
        }
        // The result intent is empty, because the picks are read from cachedItems rather than from
        // the intent.
        shadowOf(document).receiveResult(album, Activity.RESULT_OK, new Intent());
        Intent toPages = shadowOf(document).getNextStartedActivity();
        assertEquals(EditMiltPictureActivity.class.getName(), toPages.getComponent().getClassName());

        // The grid is built from the intent the document screen started, so it receives whatever
        // that screen put into it.
        pages = Robolectric.buildActivity(EditMiltPictureActivity.class, toPages).setup().get();
        waitFor(() -> pages.loaded);
        // Without an explicit measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        RecyclerView grid = pages.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        ((app.adapter.ScanPreviewAdapter.PreviewViewHolder) grid.findViewHolderForAdapterPosition(0)).itemLayout.performClick();
        toEditor = shadowOf(pages).getNextStartedActivity();
        assertEquals(EditDocActivity.class.getName(), toEditor.getComponent().getClassName());
        page = new File(pages.pages.get(0).errorMessage);

        // The editor is ready once it has decoded the page into originalBitmap.
        EditDocActivity editor = Robolectric.buildActivity(EditDocActivity.class, toEditor).setup().get();
        waitFor(() -> editor.originalBitmap != null);
        return editor;
    }

    /** Editor's answer → page grid → save: the document's PDF gets the added pages. */
    int saveAndCountPdfPages(EditDocActivity editor) throws Exception {
        // Precondition: the test has already tapped Save or Delete in the editor, so the editor
        // finishes by itself; otherwise this wait times out. The editor's result code and intent
        // are then delivered to the grid, the grid's save is pressed, and Lease.pdf is read back;
        // for example, 1 original page plus 2 added pages gives 3.
        waitFor(editor::isFinishing);
        ShadowActivity shadow = shadowOf(editor);
        shadowOf(pages).receiveResult(toEditor, shadow.getResultCode(), shadow.getResultIntent());
        pages.findViewById(R.id.save_iv).performClick();
        waitFor(pages::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pages).getResultCode());
        PdfReader reader = new PdfReader(new File(doc, "Lease.pdf").getPath());
        int count = reader.getNumberOfPages();
        reader.close();
        return count;
    }

    /**
     * Up to 400 rounds of 25 ms sleep, about 10 s, each followed by idling the main looper so
     * callbacks posted by background work run. A condition that is already true returns without
     * idling. If the condition never holds, the test fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void cropAgainKeepsOnlyTheSheet() throws Exception {
        // A 600 x 800 photo with the sheet as a tilted quadrilateral on a dark table.
        EditDocActivity editor = openEditor(ScanImages.pagePhoto(600, 800, PAGE));

        // The first save_bt tap applies the crop and ends cropping mode; the second saves the page
        // and finishes the editor. Pressing it twice before cropping ends would tap the crop's
        // save twice.
        editor.findViewById(R.id.crop_rl).performClick();
        waitFor(() -> editor.cropView != null);
        editor.findViewById(R.id.save_bt).performClick();
        waitFor(() -> !editor.isCropping);
        editor.findViewById(R.id.save_bt).performClick();

        // The editor's answer must keep the page count at 3; the crop replaces the page image
        // without adding or removing a page.
        assertEquals(3, saveAndCountPdfPages(editor));
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // The sheet's top edge is about 381 px (380 across, 30 down) and its left edge about 611
        // px, giving a ratio near 1.6. Its bounding box, 440 x 630, gives about 1.43, so the range
        // accepts either cut. The next check reads a pixel 10% in from the corner, where red above
        // 150 means paper (table red 40, paper red 235).
        float ratio = saved.getHeight() / (float) saved.getWidth();
        assertTrue("ratio " + ratio, ratio > 1.4f && ratio < 1.8f);
        // the dark table is gone: the sheet's paper reaches its corners
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 10)) > 150);
    }

    @Test
    public void colourThenGreyFilter() throws Exception {
        Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // Red 200 against green 60 gives a gap of 140; the colour filter must keep a gap of more
        // than 60.
        red.eraseColor(Color.rgb(200, 60, 60));
        EditDocActivity editor = openEditor(red);

        editor.findViewById(R.id.process_colorful_rl).performClick();
        // The filter is done once its output sits in bitmapCache under filterLabels[8]; the grey
        // step below waits in the same way for filterLabels[3].
        waitFor(() -> editor.bitmapCache.containsKey(editor.filterLabels[8]));
        int colour = editor.currentBitmap.getPixel(150, 200);
        assertTrue(Integer.toHexString(colour), Color.red(colour) - Color.green(colour) > 60);
        editor.findViewById(R.id.grayscale_rl).performClick();
        waitFor(() -> editor.bitmapCache.containsKey(editor.filterLabels[3]));
        editor.findViewById(R.id.save_bt).performClick();

        assertEquals(3, saveAndCountPdfPages(editor));
        int grey = BitmapFactory.decodeFile(page.getPath()).getPixel(150, 200);
        // After the grey filter and save, red and green differ by less than 10 at the centre
        // pixel, which stays well below the starting gap of 140.
        assertTrue(Integer.toHexString(grey), Math.abs(Color.red(grey) - Color.green(grey)) < 10);
    }

    @Test
    public void savedSignatureIsDrawnOnThePage() throws Exception {
        // The signature is saved as sig1.png in the Signature folder under the data path, before
        // the editor opens, so the editor's signature panel can list it.
        File signatures = new File(root, "Signature");
        signatures.mkdirs();
        Bitmap sig = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        // A black 180 x 60 rectangle on a transparent 200 x 80 bitmap.
        new Canvas(sig).drawRect(10, 10, 190, 70, paint(Color.BLACK));
        try (FileOutputStream out = new FileOutputStream(new File(signatures, "sig1.png"))) {
            sig.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap white = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        EditDocActivity editor = openEditor(white);

        // The first child of signContent is taken as the saved signature; idling lets the click's
        // posted work run before signaturePaths is checked.
        editor.findViewById(R.id.sign_rl).performClick();
        editor.signContent.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.signaturePaths.size());
        editor.findViewById(R.id.save_bt).performClick();

        assertEquals(3, saveAndCountPdfPages(editor));
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // Every second pixel in each direction is sampled, and a red value under 80 counts as
        // dark. An all-white page scores 0, so more than 50 dark samples shows that the signature
        // was drawn into the saved file.
        int dark = 0;
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                dark += Color.red(saved.getPixel(x, y)) < 80 ? 1 : 0;
            }
        }
        assertTrue("dark " + dark, dark > 50);
    }

    @Test
    public void deleteThePage() throws Exception {
        Bitmap white = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        EditDocActivity editor = openEditor(white);

        // Delete goes through the options menu; the editor answers with result code 604 and
        // removes the page file at once, before the grid saves.
        shadowOf(editor).clickMenuItem(R.id.delete);

        assertEquals(604, shadowOf(editor).getResultCode());
        assertFalse(page.exists());
        // Only 2 pages remain, the original and the second album picture, and two JPEGs are left
        // in the folder.
        assertEquals(2, saveAndCountPdfPages(editor));
        assertEquals(2, doc.listFiles((d, n) -> n.endsWith(".jpg")).length);
    }

    @Test
    public void backThenCancelStillWritesThePdfOnDestroy() throws Exception {
        Bitmap white = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // The editor that opens is left unused; this test works only on the grid behind it.
        openEditor(white);

        // The back key opens a dialog on the grid. Its positive button is the one the test labels
        // "cancel", and pressing it leaves without tapping Save.
        pages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // "cancel"
        // onDestroy is called directly, then the grid's executor is shut down and awaited for up
        // to 20 s so that its queued PDF write finishes before the file is read. The PDF must
        // still hold all 3 pages.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pages);
        pages.executor.shutdown();
        assertTrue(pages.executor.awaitTermination(20, TimeUnit.SECONDS));

        PdfReader reader = new PdfReader(new File(doc, "Lease.pdf").getPath());
        assertEquals(3, reader.getNumberOfPages());
        reader.close();
    }

    /**
     * Builds a solid paint in the given colour, used for the signature rectangle.
     */
    static Paint paint(int colour) {
        Paint p = new Paint();
        p.setColor(colour);
        return p;
    }
}
