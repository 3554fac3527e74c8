/*
 * Handles a pick in the list of destination documents. Row 0 opens a second dialog to name a new
 * document; it is prefilled with a free default name and wired to CreateFolderListener. Any other
 * row moves the checked pages straight into that row's folder. The list dialog held in the field
 * is dismissed after either choice.
 */
package app.document.listeners;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ListPageActivity;

import app.model.ImageRecord;
import app.util.AppUtils;

import java.io.File;

public final class NewDocItemClickListener implements AdapterView.OnItemClickListener {
    public final ListPageActivity activity;
    public final Dialog dialog;

    public NewDocItemClickListener(ListPageActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            String folderNameOriginal  = activity.getResources().getString(R.string.new_doc);
            File targetDirectory = new File(activity.rootPath + "/scanner" + "/" + folderNameOriginal);
            // Probes names until one is free. If new_doc exists it tries new_doc(1), then
            // new_doc(2), and so on. If new_doc and new_doc(1) both exist, the default becomes
            // new_doc(2). The condition stays true, so only the break ends the loop.
            for (int i = 1; i >= 1; i++) {
                if(targetDirectory.exists()){
                    folderNameOriginal = activity.getResources().getString(R.string.new_doc)+"("+i+")";
                    targetDirectory = new File(activity.rootPath + "/scanner/" + folderNameOriginal );
                }else{
                    break;
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View localView = LayoutInflater.from(activity)
                    .inflate(R.layout.edit_dialog, null);
            EditText inputText = localView.findViewById(R.id.et);
            TextView cancel = localView.findViewById(R.id.cancel);
            final TextView creat = localView.findViewById(R.id.create);
            inputText.setHint(R.string.doc_name);
            builder.setView(localView);
            // This local dialog shadows the field. It goes to the cancel and create listeners,
            // while the field's list dialog is the one dismissed at the end.
            final Dialog dialog = builder.create();
            dialog.show();
            AppUtils.showKeyboardDelayed(inputText);

            // Attached before setText, so the prefilled name already gives the create button its
            // non-empty color.
            inputText.addTextChangedListener(new TextColorWatcher(activity,creat));
            String finalDefaultFolderName = folderNameOriginal ;
            inputText.setText(finalDefaultFolderName);

            cancel.setOnClickListener(new DismissDialogListener(dialog));
            creat.setOnClickListener(new CreateFolderListener(activity,inputText,dialog));
        } else {
            // Position indexes folders directly; index 0 is never read here because row 0 is the
            // new-document entry.
            ImageRecord localImageRecordHelper = activity.folders.get(position);
            String dirName = localImageRecordHelper.label;
            // The record's height goes in as moveToFolder's third argument, where
            // CreateFolderListener passes 0 for a brand-new folder.
            int dirCount = localImageRecordHelper.height;
            ListPageActivity.moveToFolder(activity,dirName,dirCount);
        }
        dialog.dismiss();
    }
}
