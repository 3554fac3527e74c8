/*
 * Handles the confirm button of a delete dialog in the multi-picture editor. For a new scan it
 * removes the whole document folder; otherwise it deletes only each page's image file. In both
 * cases it then closes the activity.
 */
package app.document.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.example.faxtest.document.EditMiltPictureActivity;

import app.model.PdfRenderState;
import app.util.AppUtils;

import java.io.File;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

     public final EditMiltPictureActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The action string sets the scope. A new scan owns its folder, so everything under
        // docPath is removed. In the other branch only the page files go and the folder stays.
        if ("new_scan".equals(this.activity.action)) {
            File docDir = new File(this.activity.docPath);
            if (docDir.exists()) {
                AppUtils.deleteRecursively(this.activity.docPath);
            }
        } else {
            for (PdfRenderState page : this.activity.pages) {
                // Each page's errorMessage field is read as an image path here, and empty values
                // are skipped.
                String imagePath = page.errorMessage;
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        this.activity.finish();
    }

    public DeleteConfirmListener(EditMiltPictureActivity activity) {
        this.activity = activity;
    }
}
