/*
 * Long-pressing a signature image asks for confirmation in a custom dialog, then removes the
 * signature from the edit activity and its layout and deletes the image file from disk.
 */
package com.example.faxtest.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;

import java.io.File;

public final class DeleteDocLongClickListener implements View.OnLongClickListener{
    private final EditDocActivity activity;
    private final String path;
    private final ImageView imageView;

    public DeleteDocLongClickListener(EditDocActivity activity, String path,
                                      ImageView imageView){
       this.activity = activity;
       this.path = path;
       this.imageView = imageView;
    }

    @Override
    public boolean onLongClick(View v) {
        View view;
        AlertDialog.Builder builderSure = new AlertDialog.Builder(activity);
        final AlertDialog dialog;
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete,null);
        builderSure.setView(view);
        dialog = builderSure.create();
        TextView delete = (TextView)view.findViewById(R.id.delete_tv);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signature is dropped from the activity's records and its view from the
                // container before the file is deleted; if the file is already gone, that step is
                // skipped.
                activity.removeSignatureView(path);
                activity.signContent.removeView(imageView);
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        // Returning false tells the view the long press was not consumed.
        return false;
    }
}
