package com.example.Signature;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;

/**
 * Opens a delete prompt for a thumbnail built by loadSignatures.
 */
public final class ThumbnailLongClickListener
        implements View.OnLongClickListener {
    public final AddSignatureActivity activity;
    public final String signaturePath;
    public final ImageView imageView;

    /**
     * Called when a view has been clicked and held.
     *
     * @param v The view that was clicked and held.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public final boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        ((TextView) view.findViewById(R.id.delete_tv)).setOnClickListener(new ThumbnailDeleteListener(this, dialog));
        dialog.show();
        // Returns true, so the ordinary click does not also fire when the press is released.
        return true;
    }

    public ThumbnailLongClickListener(AddSignatureActivity activity, String signaturePath, ImageView imageView) {
        this.activity = activity;
        this.signaturePath = signaturePath;
        this.imageView = imageView;

    }
}
