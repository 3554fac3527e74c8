/*
 * Runs on the activity's looper and turns numbered messages from background work into UI updates
 * on the EditDocumentActivity it holds. Message 0 follows a folder reload, messages 3 and 2
 * bracket a PDF import with a progress dialog, and message 1 reports a failed import.
 */
package com.example.faxtest.document;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;

import java.io.File;

public final class UiHandler extends Handler {
    public final EditDocumentActivity activity;

    public UiHandler(EditDocumentActivity scanEditActivity, Looper looper) {
        super(looper);
        activity = scanEditActivity;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // pages reloaded from the folder
            case 0:
                File f = new File(activity.folderPath);
                // The size refresh can rebuild the PDF on this thread when it is missing.
                activity.updateSizeSubtitle(f);
                activity.pageCount = activity.pages.size();
                activity.pageAdapter.setPages(activity.pages);
                activity.pageAdapter.notifyDataSetChanged();
                Log.e("currentItem", "" + activity.position);
                // Clamps the saved position to the last page: position 5 with 3 pages becomes 2.
                // With no pages it becomes -1, and the indicator is left unchanged.
                if (activity.pageCount > activity.position) {
                    //nothing
                } else {
                    activity.position = activity.pageCount - 1;
                }
                activity.pager.setCurrentItem(activity.position);
                if (activity.pageCount > 0) {
                    activity.pageIndicator.setText(activity.position + 1 + "/" + activity.pageCount);
                }
                break;
            // import failed
            case 1:
                Toast.makeText(activity, activity.getResources().getString(R.string.import_file_failed), Toast.LENGTH_LONG).show();
                break;
            // pdf import finished
            case 2:
                activity.pageCount = activity.pages.size();
                activity.pageAdapter.setPages(activity.pages);
                activity.pageAdapter.notifyDataSetChanged();
                if (activity.pageCount > 0) {
                    activity.pageIndicator.setText("1/" + activity.pageCount);
                }
                File file = new File(activity.folderPath);
                if (file.exists()) {
                    activity.updateSizeSubtitle(file);
                }
                // The dismiss is skipped when no dialog was shown, when it is already closed, or
                // when the activity has been destroyed.
                if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.destroyed) {
                    activity.progressDialog.dismiss();
                }
                break;

            // pdf import started
            case 3:
                activity.progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.import_pdf));
                break;
        }
    }
}
