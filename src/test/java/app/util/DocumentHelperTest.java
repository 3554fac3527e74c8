/*
 * Builds a PDF with DocumentHelper.mergePages in two calls, one with a red page image and one with
 * a blue one. Pdfium then checks that the second call appends a page instead of replacing the
 * file. page() writes each image as a JPEG into the document folder and fills a PdfRenderState,
 * whose errorMessage carries the image path and whose title carries the original file. The test
 * also expects the original inside the app data path to be deleted and the one in the cache
 * directory to be kept.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.model.PdfRenderState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentHelperTest {

    private static PdfRenderState page(File docPath, String name, int color, File original) throws Exception {
        // 120 by 170 lets the thumbnail below be exactly half size, 60 by 85.
        Bitmap bitmap = Bitmap.createBitmap(120, 170, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(docPath, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PdfRenderState state = new PdfRenderState();
        state.errorMessage = new File(docPath, name).getPath();
        state.title = original.getPath();
        return state;
    }

    @Test
    public void pageImagesBecomePdfPagesAfterTheExistingOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File docPath = new File(AppUtils.getFileDataPath(context), "scanner/doc");
        docPath.mkdirs();
        File pdf = new File(docPath, "doc.pdf");
        File original = new File(AppUtils.getFileDataPath(context), "camera.jpg");
        original.createNewFile();
        File outside = new File(context.getCacheDir(), "kept.jpg");
        outside.createNewFile();

        ArrayList<PdfRenderState> first = new ArrayList<>();
        first.add(page(docPath, "1_0_0.jpg", Color.RED, original));
        DocumentHelper.mergePages(context, docPath, pdf, first);
        ArrayList<PdfRenderState> second = new ArrayList<>();
        second.add(page(docPath, "2_1_2.jpg", Color.BLUE, outside));
        DocumentHelper.mergePages(context, docPath, pdf, second);

        assertFalse(original.exists());
        assertTrue(outside.exists());
        PdfiumCore core = new PdfiumCore(context);
        PdfDocument document = core.newDocument(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        // Two pages means the second merge kept the first page.
        assertEquals(2, core.getPageCount(document));
        core.openPage(document, 0);
        core.openPage(document, 1);
        assertEquals(595, core.getPageWidthPoint(document, 0));
        assertEquals(612, core.getPageWidthPoint(document, 1));
        assertEquals(1008, core.getPageHeightPoint(document, 1));
        Bitmap thumbnail = Bitmap.createBitmap(60, 85, Bitmap.Config.ARGB_8888);
        // Renders page 0 at 60 by 85 from the origin; a red centre with little blue shows that the
        // first merged page stayed first.
        core.renderPageBitmap(document, thumbnail, 0, 0, 0, 60, 85);
        int center = thumbnail.getPixel(30, 42);
        // JPEG compression shifts the channels a little, so loose bounds are used instead of exact
        // red.
        assertTrue(Color.red(center) > 200 && Color.blue(center) < 60);
    }
}
