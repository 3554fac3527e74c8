/*
 * Downloads the Dropbox file selected in Activity_GoogleDrive on a background AsyncTask. Names
 * ending in .html or .txt are converted to PDF through DocumentConverter. Any other file is copied
 * into the activity's outputStream under storagePath while progress is published. The Boolean
 * result drives onPostExecute, which dismisses the progress dialog and then either sends handler
 * message 10 or clears the downloading flag. selectedMetadata, storagePath and dropboxClient must
 * be set on the activity before execute.
 */
package app.callbacks;

import android.os.AsyncTask;
import android.os.Message;

import app.convert.DocumentConverter;
import com.appxy.tinyfax.R;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.example.faxtest.Activity_GoogleDrive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DriveDownloadTask extends AsyncTask {
    public final Activity_GoogleDrive activity;

    @Override
    public final Object doInBackground(Object[] strings) {
        // Only the second parameter, the file name, is read here. The Dropbox path and revision
        // come from selectedMetadata.
        String name = ((String[]) strings)[1];
        try {
            // Returns false without downloading while the activity's downloading flag is set, or
            // when the Dropbox listing is empty.
            if (this.activity.downloading) {
                return false;
            } else if (this.activity.dropboxEntries.size() == 0) {
                this.activity.getResources().getString(R.string.no_picture);
                return false;
            } else {
                // The expected size is stored first so that onProgressUpdate can turn byte counts
                // into percentages.
                this.activity.fileSize = this.activity.selectedMetadata.getSize();
                String path = this.activity.storagePath + "/" + this.activity.selectedMetadata.getName();
                try {
                    // The local output file, named after selectedMetadata, is opened for every
                    // file type. Only the plain-copy branch writes to it.
                    this.activity.outputStream = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    this.activity.getResources().getString(R.string.cannot_create_folder);
                    return false;
                }

                try {
                    InputStream in = this.activity.dropboxClient.files().download(this.activity.selectedMetadata.getPathLower(), this.activity.selectedMetadata.getRev()).getInputStream();
                    if (name.endsWith(".html")) {
                        // Swaps the extension for .pdf. For report.html the text from the last dot
                        // is .html, so the name becomes report.pdf.
                        String fileName = name.replace(name.substring(name.lastIndexOf("."), name.length()), ".pdf");
                        this.activity.app.lastPath = DocumentConverter.convertHtmlStream(in, fileName, this.activity);
                        this.activity.app.uri = null;
                        in.close();
                    } else if (name.endsWith(".txt")) {
                        // Download to memory first for .txt files
                        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                        // Text is buffered fully in memory because its bytes are read twice: once
                        // to detect the charset and once to build the PDF.
                        byte[] buffers = new byte[1024];
                        int len;
                        while ((len = in.read(buffers)) > -1) {
                            byteOut.write(buffers, 0, len);
                        }
                        byteOut.flush();
                        String charset = DocumentConverter.detectCharset(new ByteArrayInputStream(byteOut.toByteArray()));
                        String fileName = name.replace(name.substring(name.lastIndexOf("."), name.length()), ".pdf");
                        this.activity.app.lastPath = DocumentConverter.textToPdf(this.activity, new ByteArrayInputStream(byteOut.toByteArray()), fileName, charset);
                        this.activity.app.uri = null;
                        in.close();
                        byteOut.close();
                    } else {
                        // lastPath is set before copying starts, so it names the target even while
                        // the file is partly written.
                        this.activity.app.lastPath = this.activity.storagePath + "/" + name;
                        this.activity.app.uri = null;
                        byte[] bytes = new byte[1024];
                        long total = 0L;

                        int read;
                        while ((read = in.read(bytes)) != -1) {
                            total += (long) read;
                            // Publishes the cumulative byte count after every chunk of up to 1024
                            // bytes.
                            this.publishProgress(new Long[]{total});
                            this.activity.outputStream.write(bytes, 0, read);
                        }

                        this.activity.outputStream.close();
                        in.close();
                    }
                } catch (DownloadErrorException e) {
                    e.printStackTrace();
                    return false;
                } catch (DbxException e) {
                    e.printStackTrace();
                    return false;
                }

                // The flag is checked again after the download: if downloading became true
                // meanwhile, the result is false.
                return this.activity.downloading ? false : true;
            }
        } catch (IOException e) {
            // Any I/O failure, including a failed read or close mid-copy, ends the task with
            // false.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }

        // On false, downloading is reset so that a later tap can start a new task.
        if (success) {
            this.activity.handler.sendEmptyMessage(10);
        } else {
            this.activity.downloading = false;
        }

    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        // Rounds to the nearest whole percent. For example, 1023 of 2048 bytes gives 49.95 + 0.5,
        // which truncates to 50.
        int percent = (int) ((double) ((Long[]) progress)[0].longValue() * 100.0D / (double) this.activity.fileSize.longValue() + 0.5D);
        Message message = new Message();
        message.arg1 = percent;
        message.what = 1;
        // Values over 100, which occur when more bytes arrive than fileSize reported, are not
        // sent. Message 1 carries the percentage in arg1.
        if (percent <= 100) {
            this.activity.handler.sendMessage(message);
        }
    }

    public DriveDownloadTask(Activity_GoogleDrive activity_googleDrive) {
        super();
        this.activity = activity_googleDrive;
    }
}
