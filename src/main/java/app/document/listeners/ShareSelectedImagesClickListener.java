package app.document.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ListPageActivity;

import app.model.ImageRecord;

import java.io.File;
import java.util.ArrayList;

public final class ShareSelectedImagesClickListener implements View.OnClickListener {

        public final ListPageActivity activity;

        public final Dialog dialog;

        @Override
        public void onClick(View v) {
            ArrayList shareUris = new ArrayList();
            for (String index : activity.selectedPositions) {
                ImageRecord record = activity.imageRecords.get(Integer.parseInt(index));
                String path = record.name;
                // Rows with an empty path, or whose file is no longer on disk, are skipped. So
                // fewer files can be shared than were selected.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        shareUris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                    }
                }
            }

            // With no usable file nothing is started, but the dialog is still dismissed.
            if (shareUris.size() > 0) {
                if (Build.VERSION.SDK_INT >= 24) {
                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.STREAM", shareUris);
                    // 3 is FLAG_GRANT_READ_URI_PERMISSION plus FLAG_GRANT_WRITE_URI_PERMISSION,
                    // applied only from API 24.
                    intent.setFlags(3);
                    activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.share)),
                            700);
                } else {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", shareUris);
                    activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share)),
                            700);
                }
            }
            dialog.dismiss();
        }

        public ShareSelectedImagesClickListener(ListPageActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
