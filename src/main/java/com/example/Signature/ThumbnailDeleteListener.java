/*
 * Handles confirmation in the dialog opened by ThumbnailLongClickListener: removes the placed copy
 * of the signature, drops its thumbnail from the strip, deletes the file and closes the dialog.
 */
package com.example.Signature;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class ThumbnailDeleteListener
        implements View.OnClickListener {
    public final ThumbnailLongClickListener longClickListener;
    public final AlertDialog dialog;


    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // removeSignatureView also drops the path from signaturePaths, so a later save cannot look
        // for the deleted file.
        longClickListener.activity.removeSignatureView(this.longClickListener.signaturePath);
        longClickListener.activity.signatureContainer.removeView(this.longClickListener.imageView);
        File file = new File(this.longClickListener.signaturePath);
        if (file.exists()) {
            file.delete();
        }
        this.dialog.dismiss();
    }

    public ThumbnailDeleteListener(ThumbnailLongClickListener longClickListener, AlertDialog dialog) {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }
}
