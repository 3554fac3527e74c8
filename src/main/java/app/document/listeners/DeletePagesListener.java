/*
 * Confirms deletion of the pages checked in the page list. When every page is selected, the whole
 * document folder is removed and the activity closes with result 851. Otherwise the selected image
 * files are deleted, and the selection is removed from pages, pageNumbers and the adapter. The
 * document PDF is then rebuilt from the remaining page numbers through a temp.pdf that replaces
 * it. Its new size goes into sizeText and the toolbar subtitle.
 */
package app.document.listeners;

import android.content.DialogInterface;

import com.example.faxtest.document.ListPageActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import app.adapter.EditPicAdapter;
import app.model.PdfRenderState;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeletePagesListener implements DialogInterface.OnClickListener {
    public final ListPageActivity activity;

    public DeletePagesListener(ListPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This path skips the PDF rewrite entirely, since the folder holding it is gone.
        if (activity.allSelected) {
            AppUtils.deleteRecursively(activity.folderPath);
            activity.setResult(851);
            activity.finish();
        } else {
            List<PdfRenderState> list = new ArrayList();
            Iterator<String> it = activity.selectedPositions.iterator();
            while (it.hasNext()) {
                int i = Integer.parseInt(it.next());
                // Page numbers are 1-based; remove the value, not the index
                activity.pageNumbers.remove(Integer.valueOf(i + 1));
                // pages is only trimmed after the loop, so each selected index still points at its
                // original item here.
                PdfRenderState item = activity.pages.get(i);
                list.add(item);
                File file = new File(item.title);
                if (file.exists()) {
                    file.delete();
                }
            }
            // Cleared before being handed to the adapter, so no page shows as checked after the
            // delete.
            activity.selectedPositions.clear();
            activity.pages.removeAll(list);
            EditPicAdapter adapter = activity.adapter;
            ArrayList<PdfRenderState> mlist = activity.pages;
            // The adapter keeps its own list, so its contents are refilled from pages rather than
            // shared with it.
            adapter.pics.clear();
            adapter.pics.addAll(mlist);
            activity.adapter.setSelectedPages(activity.selectedPositions);
            activity.adapter.notifyDataSetChanged();
            final File bdDownloadFolder = new File(activity.folderPath);
            // With pages left, the document is marked changed and selection mode ends. With none
            // left, the folder is removed and the activity finishes with 851.
            if (activity.pages.size() > 0) {
                activity.changed = true;
                activity.selectMode = false;
                activity.updateSelectMode(false);
            } else {
                if (bdDownloadFolder.exists()) {
                    AppUtils.deleteRecursively(activity.folderPath);
                }
                activity.setResult(851);
                activity.finish();
            }
            File file2 = new File(activity.folderPath, activity.docName + ".pdf");
            File file3 = new File(activity.folderPath, "temp.pdf");
            try {
                Document document = new Document(PageSize.A4);
                PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(file3));
                document.open();
                PdfReader reader = new PdfReader(file2.getPath());
                // Only the page numbers still in pageNumbers are copied, so temp.pdf holds the
                // surviving pages.
                reader.selectPages(activity.pageNumbers);
                copy.addDocument(reader);
                reader.close();
                document.close();
                // The original is deleted first so temp.pdf can take its name. Any exception
                // before this line leaves the original PDF untouched.
                file2.delete();
                file3.renameTo(file2);
            } catch (Exception sourceFile) {
                sourceFile.printStackTrace();
            }

            // The size is shown only while the folder still exists.
            if (bdDownloadFolder.exists()) {

                long fsize;
                File file1 = new File(bdDownloadFolder.getAbsoluteFile(), activity.docName + ".pdf");
                fsize = file1.length();

                BigDecimal fileSize = new BigDecimal(fsize);
                BigDecimal bdfxg = new BigDecimal(1024);
                // Example: 3,500,000 bytes / 1024 = 3417.97, which is above 1024, so it is
                // recomputed as 3,500,000 / 1048576 = 3.34, giving "3.34M". 51,200 bytes gives
                // 50.0 and "50.0K".
                BigDecimal size = fileSize.divide(bdfxg, 2, RoundingMode.HALF_UP);
                double resultSize = size.doubleValue();

                if (resultSize > 1024) {
                    bdfxg = new BigDecimal(1048576);
                    size = fileSize.divide(bdfxg, 2, RoundingMode.HALF_UP);
                    resultSize = size.doubleValue();
                    String s = resultSize + "M";
                    activity.sizeText = s;
                    activity.toolbar.setSubtitle(s);

                } else {
                    String s = resultSize + "K";
                    activity.sizeText = s;
                    activity.toolbar.setSubtitle(s);
                }
            }
        }
    }
}
