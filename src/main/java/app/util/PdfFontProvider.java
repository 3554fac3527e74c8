/*
 * iText font provider that answers every font request with one registered TrueType font, embedded
 * with Identity-H encoding, keeping only the requested size, style and color.
 */
package app.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.pdf.BaseFont;

public final class PdfFontProvider implements FontProvider {
    public PdfFontProvider(){
        // Registered under the alias my_font, the only name isRegistered accepts.
        FontFactory.register("/assets/fonts/DroidSansFallback.ttf", "my_font");
    }

    @Override
    public final Font getFont(String fontname, String encoding, boolean embedded, final float size, final int style, final BaseColor color) {
        Font font = FontFactory.getFont("my_font", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, size, style, color);
        return font;
    }

    @Override
    public final boolean isRegistered(String fontname) {
        return fontname.equals("my_font");
    }
}
