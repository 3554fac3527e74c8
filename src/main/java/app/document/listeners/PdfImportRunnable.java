/*
 * Imports PDFs, given as content URI strings, into a document folder and talks to the activity
 * through uiHandler. It sends message 3 first, 1 when a URI fails and 2 at the end. Each URI is
 * copied to a file in targetDir, and every page is rendered to a white-backed JPEG plus an
 * in-memory bitmap held in a PdfRenderState. From the second URI on, the pages are also appended
 * to the folder's main PDF, which is named after the folder. When done, the activity's pages list
 * is replaced by the rendered states and pageCount is updated.
 */
package app.document.listeners;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.EditDocumentActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import app.model.PdfRenderState;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public final class PdfImportRunnable implements Runnable {

        public final EditDocumentActivity activity;

        public final ArrayList uris;

        public final File targetDir;

        @Override
        public final void run() {
            this.activity.uiHandler.sendEmptyMessage(3);
            EditDocumentActivity owner = this.activity;
            ArrayList newPages = this.uris;
            File targetDir = this.targetDir;
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            ArrayList exportStates = new ArrayList();
            int pageIndex = 0;
            for (String uriString : (ArrayList<String>) newPages) {
                Uri uri = Uri.parse(uriString);
                // uriIndex comes from indexOf, so a URI string listed twice gets the index of its
                // first occurrence. That index decides both the file name and whether merging
                // happens.
                int uriIndex = newPages.indexOf(uriString);
                String fileName;
                // The first URI is saved as folderName.pdf and becomes the main PDF. Later URIs
                // get a name made from the current time in milliseconds.
                if (uriIndex == 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(targetDir.getName()).append(".pdf");
                    fileName = sb.toString();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(System.currentTimeMillis()).append(".pdf");
                    fileName = sb.toString();
                }

                File tempPdf = new File(targetDir, fileName);

                try {
                    InputStream input = owner.getContentResolver().openInputStream(uri);
                    FileOutputStream output = new FileOutputStream(tempPdf);
                    byte[] buffer = new byte[1024];

                    int length;
                    while ((length = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                    input.close();
                    output.close();

                    Log.e("tempSaveFile data", tempPdf.length() + "  " + tempPdf.getPath());

                    // Only a non-empty copy is rendered and merged. An empty one is deleted and
                    // the loop stops with the remaining URIs unread; the pages found so far are
                    // still published below.
                    if (tempPdf.length() > 0L) {
                        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(tempPdf, ParcelFileDescriptor.MODE_READ_ONLY);
                        PdfRenderer renderer = null;
                        try {
                        renderer = new PdfRenderer(pfd);
                        int pageCount = renderer.getPageCount();
                        // pageIndex counts across all URIs rather than per file. For example, two
                        // files of 2 and 3 pages give indexes 0 to 4.
                        for (int i = 0; i < pageCount; i++) {
                            PdfRenderer.Page page = renderer.openPage(i);
                            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                            // The bitmap is filled white first, so any area the page leaves
                            // transparent comes out white in the JPEG.
                            bitmap.eraseColor(owner.getResources().getColor(R.color.white));
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                            page.close();
                            // The name is a compact timestamp, the running page index and _1. The
                            // fifth page rendered ends in _4_1.jpg.
                            String fileNameX = AppUtils.formatTimestampCompact(System.currentTimeMillis()) + "_" + pageIndex + "_1.jpg";
                            String filePath = new StringBuilder().append(targetDir.getPath()).append("/").append(fileNameX).toString();
                            File fileHandle = new File(filePath);
                            FileOutputStream fos = new FileOutputStream(fileHandle);
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                                fos.close();
                            }
                            new File(filePath);
                            String uuid = UUID.randomUUID().toString();
                            PdfRenderState state = new PdfRenderState();
                            // The full-size bitmap is kept in memory on the state; title carries
                            // the JPEG path and path a random UUID.
                            state.pageBitmap = bitmap;
                            state.title = filePath;
                            state.path = uuid;
                            exportStates.add(state);
                            pageIndex++;
                        }
                        } finally {
                            try {
                                if (renderer != null) {
                                    renderer.close();
                                }
                            } finally {
                                pfd.close();
                            }
                        }
                        // From the second URI on, the new file's pages are appended to the
                        // folder's main PDF and the temporary copy is then deleted. The first
                        // URI's copy is the main PDF and stays.
                        if (uriIndex > 0) {
                            StringBuilder sb1 = new StringBuilder();
                            sb1.append(targetDir.getPath()).append("/").append(targetDir.getName()).append(".pdf");
                            File mergedFile = new File(sb1.toString());
                            if (mergedFile.exists() && mergedFile.length() > 0L) {
                                // The pages already there are read into memory first, since
                                // opening the output empties the file; they go first.
                                FileInputStream baseInput = new FileInputStream(mergedFile);
                                PdfReader baseReader = new PdfReader(baseInput);
                                baseInput.close();
                                Document document = new Document(PageSize.A4);
                                PdfSmartCopy pdfSmartCopy = new PdfSmartCopy(document, new FileOutputStream(mergedFile));
                                document.open();
                                // iText numbers pages from 1, so both loops run from 1 to the page
                                // count inclusive.
                                for (int j = 1; j <= baseReader.getNumberOfPages(); ++j) {
                                    document.newPage();
                                    pdfSmartCopy.addPage(pdfSmartCopy.getImportedPage(baseReader, j));
                                }
                                InputStream newInput = owner.getContentResolver().openInputStream(uri);
                                PdfReader pdfReader = new PdfReader(newInput);
                                int newPageCount = pdfReader.getNumberOfPages();

                                for (int j = 1; j <= newPageCount; ++j) {
                                    document.newPage();
                                    PdfImportedPage importedPage = pdfSmartCopy.getImportedPage(pdfReader, j);
                                    pdfSmartCopy.addPage(importedPage);
                                }
                                document.close();
                            }

                            if (tempPdf.exists()) {
                                tempPdf.delete();
                            }
                        }
                        continue;
                    }

                    if (tempPdf.exists()) {
                        tempPdf.delete();
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception for one URI sends message 1 and the loop goes on with the next
                    // URI.
                    owner.uiHandler.sendEmptyMessage(1);
                }
            }
            // The activity's page list is replaced only after the loop, using a shallow clone of
            // the collected states. pageCount then follows the new size before message 2 is sent.
            owner.pages.clear();
            owner.pages.addAll((ArrayList) exportStates.clone());
            owner.pageCount = owner.pages.size();
            owner.uiHandler.sendEmptyMessage(2);
        }

        public PdfImportRunnable(EditDocumentActivity activity, ArrayList uris, File targetDir) {
            this.activity = activity;
            this.uris = uris;
            this.targetDir = targetDir;
        }
    }
