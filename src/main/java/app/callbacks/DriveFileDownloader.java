/*
 * Runs on its own thread to download a Google Drive file fully into memory. It then either
 * converts the file to PDF, when activity.lastPath ends in .html or .txt, or writes it under
 * storagePath with progress. If the resulting file is larger than 20971520 bytes (20 MiB), it
 * sends handler message 0 and stops. Otherwise it stores the path in app.lastPath, sets
 * app.hasChanged from the extension and sends message 10. activity.lastPath must hold the Drive
 * file's name before run starts.
 */
package app.callbacks;

import app.convert.DocumentConverter;
import com.example.faxtest.Activity_GoogleDrive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class DriveFileDownloader implements Runnable {
    public final File file;
    public final Activity_GoogleDrive activity;


    @Override
    public final void run() {
        if (this.file != null) {
            try {
                this.activity.fileSize = this.file.getSize();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The whole file is buffered in a ByteArrayOutputStream. Each branch reads copies
                // of these bytes.
                Activity_GoogleDrive.driveService.files().get(this.file.getId()).executeMediaAndDownloadTo(output);
                try {
                    String path;
                    if (this.activity.lastPath.endsWith(".html")) {
                        ByteArrayInputStream in = new ByteArrayInputStream(output.toByteArray());
                        String name = this.activity.lastPath.replace(this.activity.lastPath.substring(this.activity.lastPath.lastIndexOf("."), this.activity.lastPath.length()), ".pdf");
                        path = DocumentConverter.convertHtmlStream(in, name, this.activity);
                    } else {
                        if (this.activity.lastPath.endsWith(".txt")) {
                            String charset = DocumentConverter.detectCharset(new ByteArrayInputStream(output.toByteArray()));
                            String name = this.activity.lastPath.replace(this.activity.lastPath.substring(this.activity.lastPath.lastIndexOf("."), this.activity.lastPath.length()), ".pdf");
                            path = DocumentConverter.textToPdf(this.activity, new ByteArrayInputStream(output.toByteArray()), name, charset);
                            output.close();
                        } else {
                            // The file is saved under storagePath using activity.lastPath as its
                            // name.
                            java.io.File save = new java.io.File(this.activity.storagePath, this.activity.lastPath);
                            try {
                                Activity_GoogleDrive.writeFileWithProgress(this.activity, save, new ByteArrayInputStream(output.toByteArray()));
                                path = this.activity.storagePath + "/" + this.file.getName();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed write leaves path null. The size check is then skipped
                                // and app.lastPath becomes null.
                                path = null;
                            }
                        }
                    }

                    if (path != null) {
                        java.io.File result = new java.io.File(path);
                        // An oversized result, for example 25 MiB, sends message 0 and returns
                        // early. It skips the app.lastPath update, the hasChanged update and
                        // message 10.
                        if (result.exists() && result.length() > 20971520L) {
                            this.activity.handler.sendEmptyMessage(0);
                            output.close();
                            return;
                        }
                    }

                    this.activity.app.lastPath = path;
                    this.activity.app.uri = null;
                } finally {
                    // The finally block closes the buffer on every path, including the early
                    // return.
                    output.close();
                }
            } catch (IOException e) {
                // A failed download is logged and clears app.lastPath. Execution continues, so
                // hasChanged is set and message 10 is still sent.
                e.printStackTrace();
                this.activity.app.lastPath = null;
                this.activity.app.uri = null;
            }

            // The decision uses the original Drive name, not the converted path. For example,
            // notes.txt gives true and photo.jpg gives false.
            if (this.activity.lastPath.endsWith(".pdf") || this.activity.lastPath.endsWith(".html") || this.activity.lastPath.endsWith(".txt")) {
                this.activity.app.hasChanged = true;
            } else {
                this.activity.app.hasChanged = false;
            }

            // Message 10 is sent both after success and after a download error, but not after the
            // oversize return.
            this.activity.handler.sendEmptyMessage(10);
        }
    }

    public DriveFileDownloader(Activity_GoogleDrive activity_googleDrive, File pdf) {
        this.activity = activity_googleDrive;
        this.file = pdf;
    }
}
