/*
 * Renames the current folder from the text typed in a dialog. The folder is moved to a sibling
 * named newName_FOLDER. On success, the activity's path, toolbar title, stored title and document
 * list are updated. Empty input only shows a toast.
 */
package app.document.listeners;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.DocumentActivity;

import java.io.File;

public final class RenameClickListener implements DialogInterface.OnClickListener {

        public final DocumentActivity activity;

        public final EditText editText;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Editable text = this.editText.getText();
            // The input is trimmed, so a name of only spaces counts as empty.
            String newName = text != null ? text.toString().trim() : null;
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(this.activity, R.string.edit_file_name, Toast.LENGTH_LONG).show();
            } else {
                // A name equal to the current title skips the move, but move targets are still
                // reloaded below.
                if (!newName.equals(this.activity.folderTitle)) {
                    File oldFolder = new File(this.activity.currentPath);
                    String parent = oldFolder.getParent();
                    // For example, a current path of /docs/A with the new name Tax gives
                    // /docs/Tax_FOLDER.
                    File newFolder = new File(parent + "/" + newName + "_FOLDER");

                    try {
                        this.activity.moveFile(oldFolder, newFolder);
                        newFolder.setLastModified(System.currentTimeMillis());
                        activity.currentPath = newFolder.getPath();
                        this.activity.toolbar.setTitle(newName);
                        this.activity.folderTitle = newName;
                        this.activity.dataChanged = true;
                        this.activity.loadDocuments();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this.activity, R.string.failed_rename_file, Toast.LENGTH_LONG).show();
                    }
                }
                this.activity.loadMoveTargets();
            }

        }

        public RenameClickListener(DocumentActivity activity, EditText editText) {
            this.activity = activity;
            this.editText = editText;
        }
    }
