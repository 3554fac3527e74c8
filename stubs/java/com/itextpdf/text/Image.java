// Stand-in for iText 5 (com.itextpdf.text.Image): iText is AGPL and is not used; this hands on to
// OpenPDF's com.lowagie.text.Image. getInstance lets OpenPDF read the image file and copies the
// result into this type.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

    // Public so that OpenPDF's own copying (Image.getInstance(Image), by reflection) can use it.
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(String filename) throws IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    /** Scales the image to fit the rectangle's width and height, keeping its aspect ratio. */
    public void scaleToFit(com.lowagie.text.Rectangle rectangle) {
        scaleToFit(rectangle.getWidth(), rectangle.getHeight());
    }
}
