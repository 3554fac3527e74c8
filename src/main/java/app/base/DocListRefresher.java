/*
 * Runs on a worker thread to prepare page images for the send-fax document list and reports each
 * one to the UI through local broadcasts. After a short pause it walks docList. Each unloaded
 * entry of type 1 is resized or decoded and saved into docSaveDir, and its saved path and bitmap
 * are broadcast with its position. An already loaded entry is broadcast as finished with no new
 * data. Any other entry sends a list-finish broadcast instead. While isLoadingDocs is set on the
 * activity, a second run returns without doing anything.
 */
package app.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import broadcast.LocalBroadcastHelper;
import app.crop.BitmapUtils;
import app.model.PdfRenderState;
import app.util.ImageUtils;
import com.example.faxtest.activity.SendFaxActivity;

import java.io.InputStream;

public final class DocListRefresher implements Runnable {
    public final SendFaxActivity activity;

    public DocListRefresher(SendFaxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Waits 300 ms before reading docList. An interrupted sleep is ignored and the run
            // continues.
            Thread.sleep(300L);
        } catch (Exception e) {
        }
        SendFaxActivity sendFaxActivity = this.activity;
        // Skip when a refresh is already running
        if (!sendFaxActivity.isLoadingDocs) {
            // Cleared after the loop even when the loop throws, because the outer catch handles
            // the exception before the reset.
            sendFaxActivity.isLoadingDocs = true;
            Boolean hadDone;
            try {
                hadDone = Boolean.FALSE;
                // docList.size() is read again on every pass, so entries added while the loop runs
                // are also handled.
                for (int i = 0; i < activity.docList.size(); i++) {
                    PdfRenderState info = activity.docList.get(i);
                    // An entry whose type is not 1 sends refresh_list_finish on its own, and the
                    // loop goes on to the next entry.
                    if (info.type == 1) {
                        if (!info.isLoaded) {
                            Bitmap bt;
                            BitmapDrawable drawable;
                            Intent intent;
                            String path = info.path;
                            Uri uri = info.uri;
                            String str = "";
                            try {
                                // A file path takes precedence over a uri. With neither, str stays
                                // empty and is still broadcast below.
                                if (path != null) {
                                    str = ImageUtils.resizeAndSaveFile(activity, path, activity.docSaveDir);
                                } else if (uri != null) {
                                    InputStream is = activity.getContentResolver().openInputStream(uri);
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    // The rotation is read from the uri separately and passed to
                                    // saveBitmap together with the decoded bitmap.
                                    int degree = ImageUtils.getRotation(activity, uri);
                                    Log.e("pross 11", degree + "   ");
                                    is.close();
                                    str = ImageUtils.saveBitmap(activity, bitmap, degree, activity.docSaveDir);
                                }
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            }
                            // loadFinish is true only when this unloaded entry is the last one in
                            // the list. With 3 entries, only i == 2 sends true. Already loaded
                            // entries always send true, whatever their position.
                            if (i == activity.docList.size() - 1) {
                                hadDone = Boolean.TRUE;
                            }
                            bt = BitmapUtils.decodeFileRotated(str);
                            drawable = new BitmapDrawable(activity.getResources(), bt);
                            intent = new Intent();
                            intent.setAction("refresh_doc_list");
                            intent.putExtra("position", i);
                            intent.putExtra("docPath", str);
                            intent.putExtra("loadFinish", hadDone);
                            // The BitmapDrawable only wraps bt, so getBitmap() puts that same
                            // decoded bitmap into the extra.
                            intent.putExtra("newBitmap", drawable.getBitmap());
                            LocalBroadcastHelper.getInstance(activity).sendBroadcast(intent);
                        } else {
                            // Already loaded entries are still broadcast so the receiver can mark
                            // their position finished, but the intent carries no docPath or
                            // bitmap.
                            Intent intent1 = new Intent();
                            intent1.setAction("refresh_doc_list");
                            intent1.putExtra("position", i);
                            intent1.putExtra("loadFinish", true);
                            LocalBroadcastHelper.getInstance(activity).sendBroadcast(intent1);
                        }
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction("refresh_list_finish");
                        LocalBroadcastHelper.getInstance(activity).sendBroadcast(intent2);
                    }
                }
            } catch (Exception e222) {
                e222.printStackTrace();
            }
            activity.isLoadingDocs = false;
        }
    }
}
