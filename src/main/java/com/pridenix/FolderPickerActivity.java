/*
 * A FilePickerActivity variant for choosing a folder. It shows its own layout, leaves type 1 items
 * out of the list and enables only rows that hold a folder. When the choose button is pressed, it
 * returns selectedItem to the caller. A successful result arriving for request code 8 is passed
 * straight through to this activity's caller.
 */
package com.pridenix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxandroidlibv2.manager.ThumbnailManager;
import com.box.boxandroidlibv2.viewdata.BoxListItem;

public class FolderPickerActivity extends FilePickerActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result for request 8 is forwarded and this picker closes. The base handler
        // still runs afterwards for every result.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.boxandroidlibv2_layout_folder_picker);
        TextView title = (TextView) findViewById(R.id.customTitle);
        title.setText(this.getTitle());
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.btnChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns whatever selectedItem holds at the moment of the press, under the key
                // "extraBoxAndroidFile".
                intent.putExtra("extraBoxAndroidFile", selectedItem);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public ListView getPickerListView() {
       return (ListView) findViewById(R.id.PickerListView);


    }

    @Override
    public String getChooserType() {
        // FolderFetchTask reads the chooser type and sends it as its sdk_source query parameter.
        return "folder_chooser";
    }

    @Override
    public BoxListAdapter createAdapter(ThumbnailManager thumbnailManager, int theme) {
        return new FolderListAdapter(this, thumbnailManager, theme);
    }

    public final class FolderListAdapter extends ResendClickListener.BaseItemListAdapter {

        public FolderListAdapter(Activity activity, ThumbnailManager thumbnailManager, int theme) {
            super(activity, thumbnailManager, theme);
        }

        @Override
        public boolean isEnabled(int position) {
            final BoxListItem item = getItem(position);
            return item.getBoxItem() != null && item.getBoxItem() instanceof BoxAndroidFolder;
        }

        @Override
        public synchronized void add(BoxListItem object) {
            // items of type 1 are not listed in the folder picker
            if (object.getType() == 1) {
                // Returning before super.add keeps the item out of the list and out of the
                // inherited bookkeeping.
                return;
            }

            super.add(object);
        }
    }



}
