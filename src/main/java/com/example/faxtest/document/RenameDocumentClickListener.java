/*
 * Renames a document when the rename dialog is confirmed, using the text typed in the given field.
 * It first renames the PDF inside the folder that bears the old name, then renames the folder
 * itself. If the folder rename fails, the PDF is renamed back. On success it updates the
 * activity's state and reloads the pages in the background.
 */
package com.example.faxtest.document;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;

import java.io.File;

public final class RenameDocumentClickListener implements DialogInterface.OnClickListener {
    public final EditDocumentActivity activity;
    public final EditText passcodeInput;

    public RenameDocumentClickListener(EditDocumentActivity context, EditText view) {
        activity = context;
        passcodeInput = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Editable editable = passcodeInput.getText();
        String name = editable != null ? editable.toString().trim() : null;
        // A blank name, after trimming, only shows a prompt.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, R.string.edit_file_name, Toast.LENGTH_LONG).show();
        } else if (!name.equals(activity.docName)) { // different
            File folder = new File(activity.folderPath);
            File[] files = folder.listFiles();
            File oldPdf = null;
            if (files != null && files.length > 0) {
                // The first PDF whose base name equals docName is renamed, and the loop then
                // stops. oldPdf stays null if that rename fails, so there is nothing to undo
                // later.
                for (File subFile : files) {
                    String path = subFile.getName();
                    if (path.endsWith(".pdf")) {
                        String subName = path.substring(0, path.lastIndexOf(".pdf"));
                        if (activity.docName.equals(subName)) {
                            String newName = name + ".pdf";
                            String newPath = subFile.getParent() + "/" + newName;
                            if (subFile.renameTo(new File(newPath))) {
                                oldPdf = subFile;
                            }
                            break;
                        }
                    }

                }
            }

            // The folder keeps its parent, so with docName "Scan" and name "Invoice",
            // ".../Scan/Scan.pdf" becomes ".../Scan/Invoice.pdf" and then
            // ".../Invoice/Invoice.pdf".
            String parent = folder.getParent();
            File dest = new File(parent + "/" + name);
            boolean done = folder.renameTo(dest);
            // The timestamp is set whether or not the rename worked.
            dest.setLastModified(System.currentTimeMillis());
            if (done) { // change name
                activity.folderPath = dest.getPath();
                activity.docName = name;
                activity.toolbar.setTitle(name);
                activity.hasChanges = true;
                // The pages are reloaded from the new folder off the main thread, then message 0
                // is sent to the activity's handler.
                activity.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        EditDocumentActivity.loadPages(activity, dest);
                        activity.uiHandler.sendEmptyMessage(0);
                    }
                });
            } else { // failed to rename
                if (oldPdf != null) {
                    // The PDF is renamed back so that its name matches the folder that kept the
                    // old name.
                    new File(oldPdf.getParent(), name + ".pdf").renameTo(oldPdf);
                }
                Toast.makeText(activity, R.string.failed_rename_file, Toast.LENGTH_LONG).show();
            }
        }
    }
}
