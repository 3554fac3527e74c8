/*
 * Handles callbacks from a file download started by BoxFileDownloadTask and updates the sending
 * activity's UI from them. Each progress callback moves the progress bar to a percentage of the
 * file size. On completion it dismisses any progress dialog, stores the local path and a document
 * flag in the shared app data, then replaces the activity with the detail screen.
 */
package app.base;

import android.content.Intent;

import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.example.faxtest.Activity_Detail;

import java.io.IOException;

public final class BoxDownloadListener implements IFileTransferListener {
    public final BoxFileDownloadTask downloadTask;

    public BoxDownloadListener(BoxFileDownloadTask boxFileDownloadTask) {
        this.downloadTask = boxFileDownloadTask;
    }

    @Override
    public final void onComplete(String paramString) {
        if (this.downloadTask.activity.progressDialog != null && this.downloadTask.activity.progressDialog.isShowing()) {
            this.downloadTask.activity.progressDialog.dismiss();
        }
        // The path is rebuilt from the same download directory and file name that
        // BoxFileDownloadTask gave the client, so it points at the file just written.
        this.downloadTask.activity.appData.filePath = this.downloadTask.activity.downloadDir + "/" + this.downloadTask.file.getName();
        // Cleared so the detail screen does not show preview data left from an earlier file.
        this.downloadTask.activity.appData.previewData = null;
        // Only the .pdf, .txt and .html suffixes count as documents, and the check is
        // case-sensitive, so "A.PDF" sets isDocFile to false.
        if (this.downloadTask.file.getName().endsWith(".pdf") || this.downloadTask.file.getName().endsWith(".txt") || this.downloadTask.file.getName().endsWith(".html")) {
            this.downloadTask.activity.appData.isDocFile = true;
        } else {
            this.downloadTask.activity.appData.isDocFile = false;
        }
        Intent intent = new Intent(this.downloadTask.activity, Activity_Detail.class);
        this.downloadTask.activity.startActivity(intent);
        // Finishing after the start means going back from the detail screen does not return to
        // this activity.
        this.downloadTask.activity.finish();
    }

    @Override
    public final void onIOException(IOException paramIOException) {
    }

    @Override
    public final void onProgress(long currentRecord) {
        if (this.downloadTask.file.getSize() != null && this.downloadTask.file.getSize().doubleValue() != 0.0D) {
            // Rounds to the nearest percent: 512 of 1000 bytes gives 51.2 + 0.5 = 51.7, cast to
            // 51; 995 gives 99.5 + 0.5, cast to 100.
            int progress = (int) ((currentRecord * 100.0D / this.downloadTask.file.getSize()) + 0.5D);
            // Values above 100 are skipped, for example if more bytes are counted than the
            // reported size.
            if (progress <= 100) {
                this.downloadTask.activity.progressBar.setProgress(progress);
            }
        }
    }

    @Override
    public final void onCanceled() {
    }
}
