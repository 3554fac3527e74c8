// Stand-in for iText 5 (com.itextpdf.text.BaseColor): iText is AGPL and is not used; OpenPDF uses
// java.awt.Color for colours, so this keeps one and hands it on.
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor {
    private final Color color;

    public BaseColor(Color color) {
        this.color = color;
    }

    /** The OpenPDF colour for this colour. */
    public Color getAwtColor() {
        return color;
    }
}
