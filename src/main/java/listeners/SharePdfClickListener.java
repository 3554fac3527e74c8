/*
 * Click handler that finds the document's PDF in the activity's folder and asks the activity to
 * rebuild it when it is absent. It then opens a system share chooser for the file through a
 * FileProvider URI.
 */
package listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.EditDocumentActivity;

import java.io.File;

/**
 * Share dialog's PDF choice in the document editor: shares <folder>/<docName>.pdf, rebuilding it
 * first when it is missing, then closes the dialog.
 */
public final class SharePdfClickListener implements View.OnClickListener {

    private final EditDocumentActivity activity;
    private final Dialog dialog;

    public SharePdfClickListener(EditDocumentActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            File pdfFile = new File(activity.folderPath, activity.docName + ".pdf");
            // Only a missing file triggers a rebuild; an existing empty file is not rebuilt and is
            // skipped below.
            if (!pdfFile.exists()) {
                activity.rebuildPdf();
            }
            // Checked again because the rebuild may leave no file; when the file is missing or
            // empty, nothing is shared and no message is shown.
            if (pdfFile.exists() && pdfFile.length() > 0) {
                // The authority must match a FileProvider declared for this package, otherwise
                // getUriForFile throws and the catch below absorbs it.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pdfFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.share)), 700);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the dialog closes whether sharing worked or threw.
        dialog.dismiss();
    }
}
