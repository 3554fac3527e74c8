/*
 * Shares one PDF through a chooser for ACTION_SEND. It uses the document's own docName.pdf when
 * useExistingPdf is set, or otherwise a share.pdf in the same folder holding only the selected
 * pages. The subset is copied from the full PDF with iText's PdfSmartCopy, the result is exposed
 * through FileProvider, and the chooser is started for a result with request code 700. The dialog
 * is dismissed on every path.
 */
package app.document.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ListPageActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class SharePdfClickListener implements View.OnClickListener {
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
                        // Selected positions are zero-based strings and iText pages are one-based,
                        // so "0" and "1" select pages 1 and 2.
                        pages.add(Integer.parseInt(index) + 1);
                    }
                    PdfReader reader = new PdfReader(activity.folderPath + "/" + activity.docName + ".pdf");
                    reader.selectPages(pages);
                    copy.addDocument(reader);
                    reader.close();
                    // share.pdf is written in full only once the document is closed, and the size
                    // check below relies on that.
                    document.close();
                }
                Log.e("shareFile", pdfFile.exists() + "  " + pdfFile.length());
                // Nothing is shared when the file is missing or has zero length, but the dialog is
                // still closed.
                if (!pdfFile.exists() || pdfFile.length() <= 0) {
                    dialog.dismiss();
                    return;
                }
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pdfFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read and write grants let the chosen app open the content URI. Older API
                    // levels get the same chooser without them.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.share)), 700);
                } else {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share)), 700);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

        public SharePdfClickListener(ListPageActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
