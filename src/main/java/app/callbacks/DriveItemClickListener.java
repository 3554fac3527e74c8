/*
 * Handles taps in Activity_GoogleDrive's list, which shows Google Drive files when app.isSelected
 * and Dropbox entries otherwise. A tapped folder becomes the current location and its listing is
 * reloaded behind the loading view. A file larger than 20971520 bytes opens the size-limit dialog
 * instead. Any other file gets a progress dialog first, then a download: DriveFileDownloader on a
 * new thread for Drive, or DriveDownloadTask for Dropbox.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;

import com.appxy.tinyfax.R;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.example.faxtest.Activity_GoogleDrive;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;

public final class DriveItemClickListener implements AdapterView.OnItemClickListener {
    public final Activity_GoogleDrive activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.activity.app.isSelected) {
            // Drive folders are recognised by a mime type that contains "folder".
            if (this.activity.driveFiles.get(position).getMimeType().contains("folder")) {
                this.activity.loadingLayout.setVisibility(View.VISIBLE);
                this.activity.listView.setVisibility(View.INVISIBLE);
                this.activity.currentFolder = this.activity.driveFiles.get(position);
                this.activity.parentId = this.activity.currentFolder.getId();
                this.activity.currentFolderName = this.activity.currentFolder.getName();
                this.activity.refreshDriveList();
                this.activity.atRoot = false;
            } else {
                File pdf = this.activity.driveFiles.get(position);
                // A Drive file whose size is null is not size-checked and goes straight to
                // download.
                if (pdf != null && pdf.getSize() != null && pdf.getSize() > 20971520L) {
                    this.activity.showSizeLimitDialog();
                } else {
                    // DriveFileDownloader later reads lastPath to choose conversion and to name
                    // the saved file, so it must be set before the thread starts.
                    this.activity.lastPath = pdf.getName();
                    if (this.activity.lastPath.endsWith(".html")) {
                        // Files that will be converted get a simple dialog with the to_pdf text.
                        // Other files get the dialog from createProgressDialog.
                        this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getResources().getString(R.string.to_pdf));
                    } else if (this.activity.lastPath.endsWith(".txt")) {
                        this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getResources().getString(R.string.to_pdf));
                    } else {
                        this.activity.progressDialog = this.activity.createProgressDialog(this.activity);
                        this.activity.progressDialog.show();
                    }

                    // The download runs off the UI thread and reports back through the activity's
                    // handler.
                    Thread thread = new Thread(new DriveFileDownloader(this.activity, pdf));
                    thread.start();
                }
            }
        } else {
            Metadata metadata = this.activity.dropboxEntries.get(position);
            if (metadata instanceof FolderMetadata) {
                this.activity.loadingLayout.setVisibility(View.VISIBLE);
                this.activity.listView.setVisibility(View.INVISIBLE);
                // The Dropbox path grows by folder name plus a slash. For example, /A/ plus folder
                // B gives /A/B/.
                this.activity.dropboxPath = this.activity.dropboxPath + this.activity.dropboxEntries.get(position).getName() + "/";
                // pathSegments is created on first use and then records each folder entered, in
                // order.
                if (this.activity.pathSegments == null) {
                    this.activity.pathSegments = new ArrayList<>();
                }

                this.activity.pathSegments.add(this.activity.dropboxEntries.get(position).getName());
                this.activity.atRoot = false;
                this.activity.loadDropboxFolder(this.activity.dropboxPath);
            } else if (metadata instanceof FileMetadata) {
                // selectedMetadata is stored before the task runs because DriveDownloadTask reads
                // its size, name, path and revision.
                this.activity.selectedMetadata = (FileMetadata) metadata;
                if (this.activity.selectedMetadata.getSize() > 20971520L) {
                    this.activity.showSizeLimitDialog();
                } else {
                    String pdf = this.activity.selectedMetadata.getName();
                    // The checks use contains, so a dotted name such as a.pdf.txt matches the PDF
                    // branch first. PDF, HTML and text files set hasChanged to true.
                    if (pdf.contains(".pdf")) {
                        this.activity.app.hasChanged = true;
                        this.activity.progressDialog = this.activity.createProgressDialog(this.activity);
                        this.activity.progressDialog.show();
                    } else if (pdf.contains(".html")) {
                        this.activity.app.hasChanged = true;
                        this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.to_pdf));
                    } else if (pdf.contains(".txt")) {
                        this.activity.app.hasChanged = true;
                        this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.to_pdf));
                    } else {
                        // Other types clear hasChanged and still download with the progress
                        // dialog.
                        this.activity.app.hasChanged = false;
                    this.activity.progressDialog = this.activity.createProgressDialog(this.activity);
                    this.activity.progressDialog.show();
                    }

                    (new DriveDownloadTask(this.activity)).execute(new String[]{this.activity.dropboxEntries.get(position).getPathLower(), pdf});
                }
            }
        }
    }

    public DriveItemClickListener(Activity_GoogleDrive activity_googleDrive) {
        this.activity = activity_googleDrive;
    }
}
