/*
 * A long press on a signature thumbnail shows a dialog built from dialog_delete. Tapping the
 * dialog's delete_tv text runs SignatureDeleteClickListener. The listener stores the activity,
 * signature path and thumbnail for that listener to use.
 */
package com.example.faxtest;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;

public final class SignatureLongClickListener implements View.OnLongClickListener {

        public final String path;
        public final Activity_Process activity;
        public final ImageView imageView;

        public SignatureLongClickListener(Activity_Process activity, final String path, final ImageView imageView) {
            this.activity = activity;
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            TextView contentTextView = view.findViewById(R.id.delete_tv);

            contentTextView.setOnClickListener(new SignatureDeleteClickListener(this, dialog));
            dialog.show();
            // Returning false leaves the long press unconsumed, so Android may also deliver a
            // click to the thumbnail on release.
            return false;
        }
    }
