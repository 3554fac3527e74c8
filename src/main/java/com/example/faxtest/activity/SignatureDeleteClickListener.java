/*
 * Delete action for a saved signature, run from the dialog that SignatureLongClickListener shows.
 * It removes the placed signature tagged with the path and its signaturePaths entry, removes the
 * thumbnail from the strip, deletes the file and closes the dialog. Every piece of state it
 * changes belongs to the listener's activity.
 */
package com.example.faxtest.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class SignatureDeleteClickListener implements View.OnClickListener{

    public final SignatureLongClickListener listener;
    public final AlertDialog dialog;

    @Override
    public void onClick(View view) {
        int viewCount = listener.activity.contentLayout.getChildCount();
        if(viewCount > 0){
            for (int i = 0; i < viewCount; i++){
                View viewTemp = listener.activity.contentLayout.getChildAt(i);
                // Only the first placed view with this path is removed; a null path skips the
                // placed views but still reaches new File(listener.path) below.
                if(listener.path != null && listener.path.equals(viewTemp.getTag())){
                    listener.activity.contentLayout.removeViewAt(i);
                    listener.activity.signaturePaths.remove(listener.path);
                    break;
                }
            }
        }
        listener.activity.signContent.removeView(listener.imageView);
        File file = new File(listener.path);
        if(file.exists()){
            file.delete();
        }
        dialog.dismiss();
    }

    public SignatureDeleteClickListener(SignatureLongClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
}
