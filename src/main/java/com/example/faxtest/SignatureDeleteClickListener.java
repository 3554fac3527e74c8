/*
 * Confirms deletion of a saved signature from the long-press dialog. It removes the placed view
 * and its path from the activity, removes the thumbnail from the strip and deletes the file, then
 * dismisses the dialog. It reaches the activity, path and thumbnail through the
 * SignatureLongClickListener that created it.
 */
package com.example.faxtest;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class SignatureDeleteClickListener implements View.OnClickListener {

        public final AlertDialog dialog;
        public final SignatureLongClickListener longClickListener;

        public SignatureDeleteClickListener(SignatureLongClickListener longClickListener, AlertDialog dialog) {
            this.longClickListener = longClickListener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            //在所有的签名中移除该签名
            int count = longClickListener.activity.contentLayout.getChildCount();
            // Only the first view tagged with the path is removed, together with one matching
            // signaturePaths entry, which keeps them paired for mergeSignatures.
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View childAt = longClickListener.activity.contentLayout.getChildAt(i);
                    if (longClickListener.path != null && longClickListener.path.equals(childAt.getTag())) {
                        longClickListener.activity.contentLayout.removeViewAt(i);
                        longClickListener.activity.signaturePaths.remove(longClickListener.path);
                        break;
                    }
                }
            }
            longClickListener.activity.sign_content.removeView(longClickListener.imageView);
            File file = new File(longClickListener.path);
            if (file.exists()) {
                file.delete();
            }
            dialog.dismiss();
        }
    }
