/*
 * Long-press handler for a signature thumbnail. It shows a dialog built from dialog_delete, whose
 * delete_tv text runs SignatureDeleteClickListener with this listener's activity, path and
 * thumbnail. Returning false leaves the long press unconsumed.
 */
package com.example.faxtest.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;

public final class SignatureLongClickListener implements View.OnLongClickListener{

    public final EditDocActivity activity;
    public final String path;
    public final ImageView imageView;

    @Override
    public boolean onLongClick(View view) {
        AlertDialog.Builder dialog_delete = new AlertDialog.Builder(activity);
        View view_delete = LayoutInflater.from(activity).inflate(R.layout.dialog_delete, null);
        dialog_delete.setView(view_delete);
        final AlertDialog alertDialog = dialog_delete.create();
        TextView tv_delete = view_delete.findViewById(R.id.delete_tv);
        tv_delete.setOnClickListener(new SignatureDeleteClickListener(this, alertDialog));
        alertDialog.show();
        return false;
    }

    public SignatureLongClickListener(EditDocActivity activity, String path, ImageView imageView) {
        this.activity = activity;
        this.path = path;
        this.imageView = imageView;
    }
}
