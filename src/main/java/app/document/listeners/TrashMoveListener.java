/*
 * Moves the open document's folder into storageRoot/Trash and records the move in the database
 * with the original path, trash path, time and name. It then finishes the activity with RESULT_OK
 * (-1). Nothing happens, not even finishing, when the folder no longer exists.
 */
package app.document.listeners;

import android.content.DialogInterface;
import android.util.Log;

import com.example.faxtest.document.EditDocumentActivity;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.File;

public final class TrashMoveListener implements DialogInterface.OnClickListener {

        public final EditDocumentActivity activity;

        public TrashMoveListener(EditDocumentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            File docFile = new File(activity.folderPath);
            if (docFile.exists()) {
                EditDocumentActivity owner = this.activity;
                String docName = docFile.getName();
                long timestamp = System.currentTimeMillis();
                String trashPath = owner.storageRoot + "/Trash";
                File trashDir = new File(trashPath, docName);
                if (!trashDir.exists()) {
                    owner.moveFile(docFile, trashDir);
                    FaxDao.insertTrashItem(owner.database, docFile.getPath(), trashDir.getPath(), timestamp, docName);
                } else {
                    // Name already taken in the trash: add the time to make it unique
                    docName = docName + " " + AppUtils.formatTimeDots(timestamp);
                    // The original name is used as it is when free. Otherwise a folder named Scan
                    // becomes Scan, a space and the time formatted by formatTimeDots.
                    trashDir = new File(trashPath, docName);
                    Log.e("movr to trash111", trashDir.getPath() + " ");
                    // If the time-stamped name is also taken, nothing is moved or recorded, but
                    // the activity is still finished.
                    if (!trashDir.exists()) {
                        owner.moveFile(docFile, trashDir);
                        FaxDao.insertTrashItem(owner.database, docFile.getPath(), trashDir.getPath(), timestamp, docName);
                    }
                }
                activity.setResult(-1);
                activity.finish();
            }
        }
    }
