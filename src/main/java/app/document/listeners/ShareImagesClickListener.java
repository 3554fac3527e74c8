package app.document.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.EditDocumentActivity;

import java.io.File;
import java.util.ArrayList;

public final class ShareImagesClickListener implements View.OnClickListener {
         public final EditDocumentActivity activity;
         public final Dialog dialog;

        @Override
        public void onClick(View view) {
            File dir = new File(this.activity.folderPath);
            // A missing folder or an empty match list starts nothing, and the dialog is dismissed
            // either way.
            if (dir.exists()) {
                File[] images = dir.listFiles(this.activity.scanFileFilter);
                ArrayList uris = new ArrayList();
                int shareResultCode = 700;

                for (File pic : images) {
                    uris.add(FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", pic));
                }

                if (uris.size() > 0) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", uris);
                        // Flag value 3 combines FLAG_GRANT_READ_URI_PERMISSION (1) and
                        // FLAG_GRANT_WRITE_URI_PERMISSION (2), so the receiving app may open the
                        // content URIs. It is set only on API 24 and above.
                        intent.setFlags(3);
                        this.activity.startActivityForResult(Intent.createChooser(intent, this.activity.getResources().getString(R.string.share)), shareResultCode);
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
                        shareIntent.setType("image/*");
                        shareIntent.putExtra("android.intent.extra.STREAM", uris);
                        this.activity.startActivityForResult(Intent.createChooser(shareIntent, this.activity.getResources().getString(R.string.share)), shareResultCode);
                    }
                }
            }

            this.dialog.dismiss();
        }

        public ShareImagesClickListener(EditDocumentActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

}
