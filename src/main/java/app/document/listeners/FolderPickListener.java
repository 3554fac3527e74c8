/*
 * Moves the chosen documents into a folder picked from a list dialog, or opens the create-folder
 * dialog when the new-folder row is tapped. Each source file is renamed into the target directory,
 * with a numbered suffix if the name is taken. After each successful move the activity leaves
 * select and search mode and reloads its document list.
 */
package app.document.listeners;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.DocumentActivity;

import app.model.ImageRecord;

import java.io.File;
import java.util.ArrayList;

public final class FolderPickListener implements AdapterView.OnItemClickListener {

    public final DocumentActivity activity;

    public final Dialog dialog;

    public final ArrayList destinations;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageRecord target = this.activity.folderTargets.get(position);
        String name = target.name;
        // The new-folder row is recognised only when it is the last position and its name matches
        // the localised new_folder string. Any other row is a real target whose label holds the
        // directory path.
        if (position == this.activity.folderTargets.size() - 1 && this.activity.getResources().getString(R.string.new_folder).equals(name)) {
            this.dialog.dismiss();
            this.activity.showNewFolderDialog(true);
        } else {
            String targetDir = target.label;
            for (ImageRecord record : (ArrayList<ImageRecord>) this.destinations) {
                String path = record.label;
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File src = new File(path);
                String baseName = src.getName();
                if (src.exists()) {
                    String fName = baseName;
                    File file = new File(targetDir, fName);
                    int index = 1;
                    // Append a counter until the name is free in the target folder
                    while (file.exists()) {
                        // The counter goes after the full file name, extension included. For
                        // example, if scan.pdf already exists in the target, the tries are
                        // scan.pdf(1), then scan.pdf(2), and so on.
                        fName = baseName + "(" + index + ")";
                        file = new File(targetDir, fName);
                        index++;
                    }
                    // A failed rename shows a toast and moves on to the next source. The dialog
                    // stays open unless an earlier file was moved.
                    if (!src.renameTo(file)) {
                        Toast.makeText(activity, R.string.move_file_failed, Toast.LENGTH_LONG).show();
                        continue;
                    }
                    this.dialog.dismiss();
                    this.activity.dataChanged = true;
                    this.activity.selectMode = false;
                    this.activity.searchActive = false;
                    this.activity.setSelectMode(false);
                    this.activity.loadDocuments();
                }
            }
        }
    }

    public FolderPickListener(DocumentActivity activity, Dialog dialog, ArrayList destinations) {
        this.activity = activity;
        this.dialog = dialog;
        this.destinations = destinations;
    }
}
