/*
 * Deletes a saved signature once its confirmation dialog is tapped. It takes the matching placed
 * overlay off the page and drops its path from selectedPaths, removes the thumbnail from the
 * signature strip, deletes the file itself and closes the dialog.
 */
package com.example.faxtest.document;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class DeleteConfirmListener implements View.OnClickListener {
    public final DeleteLongClickListener longClickListener;
    public final AlertDialog dialog;

    public DeleteConfirmListener(DeleteLongClickListener longClickListener, AlertDialog dialog) {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }



    @Override
    public void onClick(View v) {

        // Only the first overlay whose tag equals the path is removed; breaking right after
        // removeViewAt keeps the loop from reading indexes that have shifted.
        final int count = longClickListener.activity.contentLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                View signatureView = longClickListener.activity.contentLayout.getChildAt(i);
                String tagPath = (String) signatureView.getTag();

                if (tagPath == null) {
                    continue;
                }

                if (longClickListener.path != null && longClickListener.path.equals(tagPath)) {

                    longClickListener.activity.contentLayout.removeViewAt(i);
                    longClickListener.activity.selectedPaths.remove(longClickListener.path);
                    break;
                }
            }
        }

        longClickListener.activity.signatureContainer.removeView(longClickListener.imageView);


        // The file is deleted whether or not an overlay for it was on the page.
        File tempFile = new File(longClickListener.path);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        dialog.dismiss();
    }
}
