// Stand-in for PdfiumAndroid (com.shockwave.pdfium.PdfiumCore): Pdfium's native library does not
// load on a desktop JVM, so this hands the work on to Apache PDFBox: it reads the PDF from the
// descriptor, gives page counts and sizes, and renders pages with PDFBox's PDFRenderer into an
// Android Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class PdfiumCore {
    // PDFBox documents are not safe for use from several threads; pages render one at a time.
    private static final Object lock = new Object();

    // Pixel sizes are given at the screen's density, as Pdfium does.
    private final int dpi;

    public PdfiumCore(Context ctx) {
        dpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the whole PDF behind fd (from its start, whatever the descriptor's position) and opens
     * it. The descriptor is kept with the document and not closed here.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        // Not closed: closing the stream would close the caller's descriptor.
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        long size = channel.size();
        if (size > Integer.MAX_VALUE) {
            throw new IOException("PDF too large: " + size + " bytes");
        }
        ByteBuffer buffer = ByteBuffer.allocate((int) size);
        long position = 0;
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read < 0) {
                break;
            }
            position += read;
        }
        synchronized (lock) {
            return new PdfDocument(PDDocument.load(buffer.array()), fd);
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return doc.document.getNumberOfPages();
        }
    }

    /** Opens page pageIndex (0-based) for the size queries and returns the index. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            if (!doc.openPages.containsKey(pageIndex)) {
                doc.openPages.put(pageIndex, doc.document.getPage(pageIndex));
            }
            return pageIndex;
        }
    }

    /** Width in pixels at the screen's density of an opened page, or 0 if it is not open. */
    public int getPageWidth(PdfDocument doc, int index) {
        synchronized (lock) {
            PDPage page = doc.openPages.get(index);
            return page == null ? 0 : (int) (pageSize(page)[0] * dpi / 72f);
        }
    }

    /** Height in pixels at the screen's density of an opened page, or 0 if it is not open. */
    public int getPageHeight(PdfDocument doc, int index) {
        synchronized (lock) {
            PDPage page = doc.openPages.get(index);
            return page == null ? 0 : (int) (pageSize(page)[1] * dpi / 72f);
        }
    }

    /** Width in points of an opened page, or 0 if it is not open. */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            PDPage page = doc.openPages.get(index);
            return page == null ? 0 : (int) pageSize(page)[0];
        }
    }

    /** Height in points of an opened page, or 0 if it is not open. */
    public int getPageHeightPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            PDPage page = doc.openPages.get(index);
            return page == null ? 0 : (int) pageSize(page)[1];
        }
    }

    /**
     * Renders page pageIndex on a white ground, scaled to drawSizeX x drawSizeY pixels, into bitmap
     * with its top left corner at (startX, startY). The part outside the bitmap is dropped.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        if (drawSizeX <= 0 || drawSizeY <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox clears the page area with the background colour before drawing.
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, drawSizeX, drawSizeY);
            synchronized (lock) {
                float[] size = pageSize(doc.document.getPage(pageIndex));
                doc.renderer.renderPageToGraphics(pageIndex, graphics,
                        drawSizeX / size[0], drawSizeY / size[1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot render page " + pageIndex, e);
        } finally {
            graphics.dispose();
        }

        // Only the part that falls on the bitmap is copied.
        int left = Math.max(startX, 0);
        int top = Math.max(startY, 0);
        int right = Math.min(startX + drawSizeX, bitmap.getWidth());
        int bottom = Math.min(startY + drawSizeY, bitmap.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int[] pixels = image.getRGB(0, 0, drawSizeX, drawSizeY, null, 0, drawSizeX);
        int offset = (top - startY) * drawSizeX + (left - startX);
        bitmap.setPixels(pixels, offset, drawSizeX, left, top, right - left, bottom - top);
    }

    /** Closes the document and the descriptor it was read from, as Pdfium does. */
    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            doc.openPages.clear();
            try {
                doc.document.close();
                doc.parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The page's shown size in points (its crop box), width and height swapped when it is turned. */
    private static float[] pageSize(PDPage page) {
        PDRectangle box = page.getCropBox();
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        if (rotation == 90 || rotation == 270) {
            return new float[]{box.getHeight(), box.getWidth()};
        }
        return new float[]{box.getWidth(), box.getHeight()};
    }
}
