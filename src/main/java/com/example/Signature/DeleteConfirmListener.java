/*
 * Runs when the user confirms deletion in the dialog opened by DeleteLongClickListener. It removes
 * the first placed signature tagged with that path along with its signaturePaths entry, takes the
 * thumbnail out of the strip, deletes the file and closes the dialog.
 */
package com.example.Signature;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class DeleteConfirmListener
        implements View.OnClickListener {
    public final AlertDialog dialog;

    public final DeleteLongClickListener longClickListener;

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // With no children in contentLayout the removal loop is skipped, but the thumbnail and
        // file are still removed.
        int childCount = this.longClickListener.activity.contentLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View linearLayout = this.longClickListener.activity.contentLayout.getChildAt(i);
                if (this.longClickListener.signaturePath != null && this.longClickListener.signaturePath.equals(linearLayout.getTag())) {
                    this.longClickListener.activity.contentLayout.removeViewAt(i);
                    this.longClickListener.activity.signaturePaths.remove(this.longClickListener.signaturePath);
                    break;
                }
            }
        }
        this.longClickListener.activity.signatureContainer.removeView(this.longClickListener.imageView);
        // The file goes last, after the views that show it are gone.
        File file = new File(this.longClickListener.signaturePath);
        if (file.exists()) {
            file.delete();
        }
        this.dialog.dismiss();
    }

    public DeleteConfirmListener(DeleteLongClickListener longClickListener, AlertDialog dialog) {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }
}
