/*
 * Reacts to a Box file download run by a FilePickerActivity.DownloadTask and reports progress to
 * the owning activity's progress bar. When the download finishes, it hands the file on according
 * to its extension. A PDF is announced through a local "add_doc_pdf" broadcast and leads to
 * SendFaxActivity. HTML and text files are first converted to PDF and then announced the same way,
 * while any other file opens Activity_Detail. Every branch writes the resulting path into the
 * activity's shared faxDocument before starting the next screen.
 */
package com.pridenix;

import android.content.Intent;

import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.activity.SendFaxActivity;

import app.convert.DocumentConverter;

import app.common.IntentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Listener for the download. Triggered by when the download has complete, progress and any error
 * that occurs.
 */
public final class DownloadListener implements IFileTransferListener {

    /***
     * The target file to save file to
     */
    public final File targetFile;
    /**
     * Supplies the Box file metadata, the file name and the activity whose progress views and
     * faxDocument are updated.
     */
    public final FilePickerActivity.DownloadTask owner;


    public DownloadListener(FilePickerActivity.DownloadTask owner, File target) {
        this.owner = owner;
        this.targetFile = target;

    }

    @Override
    public void onProgress(long progress) {
        if (owner.boxFile.getSize() != null) {
            if (owner.boxFile.getSize().doubleValue() != 0.0) {
                // Rounds to the nearest whole percent by adding 0.5 before truncating. For
                // example, 999 of 2000 bytes gives 49.95 + 0.5, stored as 50. A missing or zero
                // size skips the update entirely.
                int downloadprogress = (int) (((progress * 100.0 / owner.boxFile.getSize()) + .5));

                // Values above 100 are dropped rather than clamped, as is the whole update when
                // the bar is null.
                if (downloadprogress <= 100) {

                    if (owner.activity.progressBar != null)
                        owner.activity.progressBar.setProgress(downloadprogress);
                }
            }
        }
    }

    @Override
    public void onCanceled() {

    }

    @Override
    public void onIOException(IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete(String s) {
        // The dialog is dismissed first. Then lastPath starts as the downloaded target path and
        // uri is cleared, before the branch on the file name.
        if (owner.activity.progressDialog != null) {
            if (owner.activity.progressDialog.isShowing()) {
                owner.activity.progressDialog.dismiss();
            }
        }

        owner.activity.faxDocument.lastPath = targetFile.getPath();
        owner.activity.faxDocument.uri = null;


        // Branches on owner.fileName with case-sensitive suffix tests. The broadcast path and the
        // files read below are built from saveDirectory plus the Box file's name.
        if(owner.fileName.endsWith(".pdf")){

            owner.activity.faxDocument.hasChanged = true;
            Intent intent = IntentFactory.create("add_doc_pdf");
            intent.putExtra("path",owner.activity.saveDirectory + owner.boxFile.getName());
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(intent);
            Intent sendIntent = new Intent(owner.activity, SendFaxActivity.class);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            owner.activity.startActivity(sendIntent);

        }else if (owner.fileName.endsWith(".html")){
            // convert the html file to a pdf
            try {
                File file = new File(owner.activity.saveDirectory + owner.boxFile.getName());
                InputStream is = new FileInputStream(file);
                String filename = owner.fileName;
                // Swaps the suffix for ".pdf". For "notes.html", the substring from the last dot
                // is ".html", which gives "notes.pdf".
                filename = filename.replace(filename.substring(filename.lastIndexOf("."),owner.fileName.length()),".pdf");
                // The converted file's path replaces the downloaded one in lastPath.
                owner.activity.faxDocument.lastPath = DocumentConverter.convertHtmlStream(is,filename,owner.activity);
                owner.activity.faxDocument.uri = null;
                Intent intent = new Intent();
                intent.setAction("add_doc_pdf");
                intent.putExtra("path",owner.activity.faxDocument.lastPath);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(intent);
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs even after a read or conversion error. In that case lastPath still holds the
            // downloaded HTML path and no broadcast was sent.
            Intent intent = new Intent(owner.activity, SendFaxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            owner.activity.startActivity(intent);
        }else if (owner.fileName.endsWith(".txt")){
            // read the text file, detect its charset and convert it to a pdf
            try {
                File file = new File(owner.activity.saveDirectory + owner.boxFile.getName());
                InputStream is = new FileInputStream(file);
                // Buffers the whole file in memory so its bytes can be read twice: once by
                // detectCharset, and again through a second stream by textToPdf.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int length = -1;
                while ((length = is.read(bytes)) > -1){
                    baos.write(bytes,0,length);
                }
                baos.flush();

                InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
                String charset = DocumentConverter.detectCharset(is1);
                String filename = owner.fileName;
                filename = filename.replace(filename.substring(filename.lastIndexOf("."),owner.fileName.length()),".pdf");
                InputStream is2 = new ByteArrayInputStream(baos.toByteArray());
                owner.activity.faxDocument.lastPath = DocumentConverter.textToPdf(owner.activity,is2,filename,charset);
                owner.activity.faxDocument.uri = null;
                Intent intent = new Intent();
                intent.setAction("add_doc_pdf");
                intent.putExtra("path",owner.activity.faxDocument.lastPath);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(intent);
                is.close();
                baos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(owner.activity, SendFaxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            owner.activity.startActivity(intent);
        }
        else {
            // Files that are neither PDF, HTML nor text are marked unchanged and opened in
            // Activity_Detail instead of the send screen.
            owner.activity.faxDocument.hasChanged = false;
            Intent intent = new Intent(owner.activity, Activity_Detail.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            owner.activity.startActivity(intent);
        }
    }
}
