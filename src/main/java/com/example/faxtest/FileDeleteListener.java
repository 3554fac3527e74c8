/*
 * Handles a long press on a signature image by asking for confirmation in a dialog. Confirming
 * passes the path to removeSignatureView, takes the image out of sign_content, deletes the file
 * and closes the dialog.
 */
package com.example.faxtest;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;

import java.io.File;

public final class FileDeleteListener implements View.OnLongClickListener {
    public final Activity_Process activity;
    public final String filePath;
    public final ImageView imageView;

    public FileDeleteListener(Activity_Process activity, String filePath, ImageView imageView) {
        this.activity = activity;
        this.filePath = filePath;
        this.imageView = imageView;
    }

    @Override
    public final boolean onLongClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_delete, null);
        builder.setView(view1);
        AlertDialog dialog = builder.create();

        TextView deleteTv = view1.findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's entry and the view are dropped before the file, and the exists
                // check turns an already missing file into a no-op.
                activity.removeSignatureView(filePath);
                activity.sign_content.removeView(imageView);
                File deleteFile = new File(filePath);
                if(deleteFile.exists()){
                    deleteFile.delete();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still run when the finger lifts.
        return false;
    }
}
