/*
 * Shows a delete dialog when a signature thumbnail is long-pressed, and on confirmation removes
 * that signature everywhere it is held. The record in the activity, the thumbnail view in the
 * signature container and the image file on disk are removed in that order.
 */
package com.example.faxtest.document;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import java.io.File;

public final class DeleteFileLongClickListener implements View.OnLongClickListener {
    public final ScanAddSignatureActivity activity;
    public final String filePath;
    public final ImageView imageView;

    public DeleteFileLongClickListener(ScanAddSignatureActivity context, String file, ImageView view) {
        activity = context;
        filePath = file;
        imageView = view;
    }

    @Override
    public final boolean onLongClick(View v) {

        androidx.appcompat.app.AlertDialog.Builder aDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // The layout is inflated with no parent because the dialog supplies its own container
        // through setView.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete, null);
        aDialog.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = aDialog.create();
        TextView deleteTV = view.findViewById(R.id.delete_tv);
        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's record and the view go first, so the screen no longer points at
                // the file once it is deleted.
                activity.removeSignature(filePath);
                activity.signatureContainer.removeView(imageView);
                File file = new File(filePath);
                // A file already gone is skipped, and the dialog still closes.
                if (file.exists()) {
                    file.delete();
                }
                dialog.dismiss();

            }
        });


        dialog.show();
        // Returns true, so the thumbnail's click listener does not also run when the finger lifts.
        return true;
    }
}
