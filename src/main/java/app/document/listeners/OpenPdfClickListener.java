/*
 * On a click, hands the document's PDF at folderPath/docName.pdf to the activity's static
 * sendDocFax and closes the dialog. If the PDF is missing, it first asks the activity to rebuild
 * it.
 */
package app.document.listeners;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.document.EditDocumentActivity;

import java.io.File;

public final class OpenPdfClickListener implements View.OnClickListener {
        public final EditDocumentActivity activity;
        public final Dialog dialog;
        @Override
        public void onClick(View v) {
            try {
                File targetFile = new File(this.activity.folderPath, this.activity.docName + ".pdf");
                if (!targetFile.exists()) {
                    this.activity.rebuildPdf();
                }
                EditDocumentActivity.sendDocFax(this.activity, targetFile.getPath());
                this.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public OpenPdfClickListener(EditDocumentActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
