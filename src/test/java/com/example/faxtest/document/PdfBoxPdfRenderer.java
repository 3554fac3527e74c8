/*
 * Lets Robolectric tests run code that uses android.graphics.pdf.PdfRenderer by rendering with
 * PDFBox instead. The constructor loads the whole PDF from the descriptor into one PDDocument, and
 * getPageCount and openPage both read from it. openPage builds a bare Page and hands that page's
 * shadow the same document and the page index, so every page reads from the renderer's document.
 * Page reports its media box size in points and paints a rendered image into the caller's bitmap.
 * Only the renderer's close closes the document, because Page.close does nothing.
 */
package com.example.faxtest.document;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host's part: Robolectric has no working android.graphics.pdf.PdfRenderer (its native side
 * is missing), so tests that import PDFs render them with PDFBox through this shadow.
 */
@Implements(PdfRenderer.class)
public class PdfBoxPdfRenderer {
    PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // newInstanceOf makes the Page without running its real constructor, so the shadow's
        // fields are the only state the page has and must be set before it is returned.
        PdfRenderer.Page page = Shadow.newInstanceOf(PdfRenderer.Page.class);
        Page shadow = Shadow.extract(page);
        shadow.document = document;
        shadow.index = index;
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** One page: sizes in points, rendered to fill the bitmap. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        PDDocument document;
        int index;

        PDRectangle box() {
            // Sizes come from the media box only, so any crop box on the page is ignored.
            return document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            // The cast truncates, so a width of 612.9 points reports 612.
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // The scale comes from the widths alone and the height follows the page's aspect
            // ratio; a 100-point page into a 300-pixel bitmap renders at scale 3. Clip, transform
            // and render mode are ignored.
            float scale = destination.getWidth() / box().getWidth();
            BufferedImage image = new PDFRenderer(document).renderImage(index, scale);
            // Clamping keeps getRGB and setPixels inside both images when rounding makes the
            // render larger than the bitmap. Any bitmap area the render does not reach keeps its
            // old pixels.
            int width = Math.min(image.getWidth(), destination.getWidth());
            int height = Math.min(image.getHeight(), destination.getHeight());
            // The stride equals the copied width, so the array holds exactly width × height packed
            // rows.
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
