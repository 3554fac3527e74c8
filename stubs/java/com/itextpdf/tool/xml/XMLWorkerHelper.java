// Stand-in for iText 5's XML Worker (com.itextpdf.tool.xml.XMLWorkerHelper): iText is AGPL and is
// not used; this hands the HTML on to OpenPDF's HTMLWorker (com.lowagie.text.html.simpleparser),
// which turns it into paragraphs, lists, tables and images added to the document.
package com.itextpdf.tool.xml;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.pdf.PdfWriter;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLWorkerHelper {
    private static final XMLWorkerHelper INSTANCE = new XMLWorkerHelper();

    private XMLWorkerHelper() {
    }

    public static XMLWorkerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the HTML from in (in charset) and adds its content to doc, which writer is writing. Fonts
     * come from fontProvider. HTMLWorker takes no style sheet text, so inCssFile is not read; the
     * elements get HTMLWorker's default styles and the styles set in the tags themselves.
     */
    public void parseXHtml(PdfWriter writer, Document doc, InputStream in, InputStream inCssFile,
                           Charset charset, final FontProvider fontProvider) throws IOException {
        // writer is ignored here, while XML Worker's pipeline takes it along with doc.
        Map<String, Object> props = new HashMap<>();
        if (fontProvider != null) {
            props.put("font_factory", new com.lowagie.text.FontProvider() {
                @Override
                public boolean isRegistered(String fontname) {
                    return fontProvider.isRegistered(fontname);
                }

                @Override
                public com.lowagie.text.Font getFont(String fontname, String encoding, boolean embedded,
                                                     float size, int style, Color color) {
                    return fontProvider.getFont(fontname, encoding, embedded, size, style,
                            color == null ? null : new BaseColor(color));
                }
            });
        }
        List<Element> elements = HTMLWorker.parseToList(new InputStreamReader(in, charset), new StyleSheet(), props);
        for (Element element : elements) {
            doc.add(element);
        }
    }
}
