/*
 * Builds a two-page A4 PDF, opens AddSignatureActivity on it, places the stored signature with
 * synthetic touch strokes and saves. The strokes first shrink the signature to half its size, then
 * drag it to the centre of the displayed page. The saved file's path comes back on the
 * "add_signature" local broadcast, and the file is then rendered with Pdfium. The test checks that
 * the ink on the second page sits at the page centre with the expected width. PlaceSignatureTest
 * supplies the stored signature, the page placement and the ink bounds, and EditSignatureTest
 * supplies the strokes.
 */
package com.example.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.SendFaxActivity;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.util.AppUtils;
import broadcast.LocalBroadcastHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPdfTest {

    @Test
    public void signedPdfPageCarriesTheSignatureWherePlaced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so they hold the emulated display's size when it
        // starts.
        MyApplication.screenWidth = AppUtils.getScreenWidth(context);
        MyApplication.screenHeight = AppUtils.getScreenHeight(context);
        // Puts a saved signature in place, so the signature strip has a first child to click
        // below.
        PlaceSignatureTest.storedSignature(context);
        File pdf = new File(context.getCacheDir(), "letter.pdf");
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("page one"));
        document.newPage();
        writer.setPageEmpty(false);
        document.close();

        Intent intent = new Intent(context, AddSignatureActivity.class);
        ArrayList<Integer> pages = new ArrayList<>();
        pages.add(1);
        pages.add(2);
        // The ink is later looked for on page index 1 of the saved file, which is the second page.
        intent.putExtra("pageIndex", 2);
        intent.putIntegerArrayListExtra("pageNums", pages);
        intent.putExtra("path", pdf.getPath());
        intent.putExtra("type", 0);
        AddSignatureActivity activity = Robolectric.buildActivity(AddSignatureActivity.class, intent)
                .setup().visible().get();
        // The page bitmap arrives asynchronously, so this polls up to 200 times at 50 ms (about 10
        // s), idling the main looper each time so posted work is delivered.
        for (int i = 0; i < 200 && activity.pageBitmap == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.pageBitmap);
        // 595 is the A4 width in points, as PageSize.A4 gives it.
        assertEquals(595, activity.pageWidth);

        ViewGroup strip = activity.findViewById(R.id.signature_ll);
        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click the signature overlay is the second child of contentLayout.
        SingleTouchView overlay = activity.contentLayout.getChildAt(1).findViewById(R.id.signature_iv);
        float scale = overlay.getmScale();
        // pull its corner in to half the size, then drag its center to the middle of the page
        float[] place = PlaceSignatureTest.pagePlace(activity.pageImage, activity.pageBitmap);
        // The signature spans 200 by 50 units times its scale from the overlay's left and top
        // distances. For example, with scale 1.5 and left 100, the centre x is 250 and the corner
        // x is 400.
        float centerX = overlay.getLeft_distance() + 200 * scale / 2;
        float centerY = overlay.gettop_distance() + 50 * scale / 2;
        float cornerX = overlay.getLeft_distance() + 200 * scale;
        float cornerY = overlay.gettop_distance() + 50 * scale;
        float inX = centerX + (cornerX - centerX) / 2;
        float inY = centerY + (cornerY - centerY) / 2;
        EditSignatureTest.stroke(activity.contentLayout, new float[][]{{cornerX, cornerY}, {inX, inY}, {inX, inY}});
        assertEquals(scale / 2, overlay.getmScale(), 0.01f);
        // The page centre on screen is the page's offset plus half its displayed size, where
        // displayed size is bitmap size times place[2].
        float toX = place[0] + activity.pageBitmap.getWidth() * place[2] / 2;
        float toY = place[1] + activity.pageBitmap.getHeight() * place[2] / 2;
        // Dragging from the centre moves the whole overlay and leaves its size as it is.
        EditSignatureTest.stroke(activity.contentLayout, new float[][]{{centerX, centerY}, {toX, toY}, {toX, toY}});

        final String[] newPath = new String[1];
        // Registered before Save is clicked, so the broadcast cannot be missed.
        LocalBroadcastHelper.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                newPath[0] = i.getStringExtra("newPath");
            }
        }, new IntentFilter("add_signature"));
        shadowOf(activity).clickMenuItem(R.id.save);
        for (int i = 0; i < 200 && newPath[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(newPath[0]);
        assertTrue(newPath[0].startsWith(AppUtils.getFileDataPath(context) + "/sigDoc/"));
        // Saving also starts SendFaxActivity with the signed file.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendFaxActivity.class.getName(), next.getComponent().getClassName());

        PdfiumCore core = new PdfiumCore(context);
        PdfDocument signed = core.newDocument(ParcelFileDescriptor.open(new File(newPath[0]), ParcelFileDescriptor.MODE_READ_ONLY));
        assertEquals(2, core.getPageCount(signed));
        core.openPage(signed, 1);
        // The page is rendered at one pixel per point, so pixel positions in this bitmap equal PDF
        // points.
        Bitmap page = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        core.renderPageBitmap(signed, page, 1, 0, 0, 595, 842);
        Rect ink = PlaceSignatureTest.ink(page);
        assertNotNull(ink);
        // the bar is 200 * scale / 2 px wide on screen
        float pointsPerScreenPx = 595f / (activity.pageBitmap.getWidth() * place[2]);
        // The A4 centre is at (297.5, 421) points, and each check allows 4 px of slack.
        assertEquals(297.5f, ink.exactCenterX(), 4);
        assertEquals(421f, ink.exactCenterY(), 4);
        assertEquals(200 * scale / 2 * pointsPerScreenPx, ink.width(), 4);
    }
}
