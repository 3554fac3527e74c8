/*
 * Shows a delete dialog when a signature thumbnail is long-pressed. The dialog's delete text gets
 * a DeleteConfirmListener holding this listener, whose activity, path and imageView it reads, and
 * the dialog, which it dismisses after the deletion.
 */
package com.example.faxtest.document;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;

public final class DeleteLongClickListener implements View.OnLongClickListener {
    public final ScanAddSignatureActivity activity;
    public final String path;
    public final ImageView imageView;



    public DeleteLongClickListener(ScanAddSignatureActivity activity, String path,ImageView imageView) {
        this.activity = activity;
        this.path = path;
        this.imageView = imageView;
    }

    @Override
    public final boolean onLongClick(View v) {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete, null);
        builder.setView(dialogView);


        // The dialog must exist before the confirm listener is built, since that listener closes
        // it.
        AlertDialog dialog = builder.create();
        TextView okTextView = dialogView.findViewById(R.id.delete_tv);

        okTextView.setOnClickListener(new DeleteConfirmListener(this, dialog));

        dialog.show();

        // Returns true, so the thumbnail's click listener does not also run when the finger lifts.
        return true;
    }
}
