/*
 * On a click, opens a PDF of the page list through ListPageActivity.openPdf. It uses either the
 * document's own docName.pdf or a share.pdf that holds only the selected pages. The subset is made
 * by copying the chosen pages of the full PDF with iText's PdfSmartCopy into share.pdf in the same
 * folder, overwriting it each time.
 */
package app.document.listeners;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.document.ListPageActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class OpenPdfListClickListener implements View.OnClickListener {
          public final ListPageActivity activity;
         public final Dialog dialog;

        @Override
        public void onClick(View v) {
            try {
                File pdfFile = null;
                if (activity.useExistingPdf) {
                    pdfFile = new File(activity.folderPath, activity.docName + ".pdf");
                } else {
                    pdfFile = new File(activity.folderPath, "share.pdf");
                    Document document = new Document(PageSize.A4);
                    PdfCopy copy;
                    copy = new PdfSmartCopy(document, new FileOutputStream(pdfFile));
                    document.open();
                    ArrayList<Integer> pages = new ArrayList<Integer>();
                    for (String index : activity.selectedPositions) {
                        // selectedPositions holds zero-based list indexes as strings, while iText
                        // pages start at 1. So positions "0" and "2" become pages 1 and 3.
                        pages.add(Integer.parseInt(index) + 1);
                    }
                    PdfReader reader = new PdfReader(activity.folderPath + "/" + activity.docName + ".pdf");
                    reader.selectPages(pages);
                    copy.addDocument(reader);
                    reader.close();
                    // Closing the document finishes writing share.pdf, so it must happen before
                    // the file is opened below.
                    document.close();
                }
                ListPageActivity.openPdf(activity, pdfFile.getPath());
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public OpenPdfListClickListener(ListPageActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
