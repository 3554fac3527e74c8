/*
 * Applies a page-size choice in Activity_Detect. The tapped position becomes pageSize, docSizeView
 * shows the entry's text before its first "(", and the dialog closes.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.Activity_Detect;

public final class ItemPickListener implements AdapterView.OnItemClickListener {
    public final Dialog dialog;
    public final Activity_Detect activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.pageSize = position;

        String label = this.activity.docSizeList.get(position);
        // Every entry must contain "(". For example, "A4 (210x297)" becomes "A4 " and keeps its
        // trailing space.
        label = label.substring(0, label.indexOf("("));
        this.activity.docSizeView.setText(label);
        this.dialog.dismiss();
    }

    public ItemPickListener(Activity_Detect activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
