/*
 * Lists scan folder entries from items: the first row shows a fixed folder icon with no detail
 * line, and every later row shows its ImageRecord name, its parent folder path relative to the app
 * data path, and a thumbnail. Missing thumbnails are handed to FolderThumbnailTask on a pool of
 * three threads, with the view tagged by the record's label first. mainHandler is bound to the
 * constructing thread's looper, and thumbSize holds 48dp converted to pixels.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.RoundImageView;

import app.model.ImageRecord;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ScanFolderAdapter extends BaseAdapter {
    /**
     * Bound to the looper of the thread that builds the adapter, so construction has to happen on
     * a thread with a looper, normally the main thread.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public String basePath;
    public ArrayList<ImageRecord> items;
    public LayoutInflater inflater;
    public ExecutorService executor;
    public int thumbSize;

    public ScanFolderAdapter(Context context) {
        this.basePath = AppUtils.getFileDataPath(context);
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        // At most three thumbnail tasks run at once; further tasks wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(3);
        this.thumbSize = AppUtils.dpToPx(context, 48.0f);
    }

    public static final int MODE_DEFAULT = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_scan_folder_child, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (RoundImageView) convertView.findViewById(R.id.iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.data_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageRecord imageRecord = this.items.get(position);
        String label = imageRecord.name;
        viewHolder.nameView.setText(label);
        // Position 0 always shows the folder icon instead of a record thumbnail and path.
        if (position > 0) {
            String folderLabel = imageRecord.label;
            String folder = new File(folderLabel).getParent();
            // Example: with basePath "/data/files" and label "/data/files/Work_FOLDER/p1.jpg", the
            // parent "/data/files/Work_FOLDER" becomes "/Work_FOLDER" and then "/Work".
            String replace = folder.replace(this.basePath,"");
            replace = replace.replace("_FOLDER","");
            // Visibility is set on each bind because a recycled view may come from position 0,
            // where the detail line is hidden.
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.detailView.setText(replace);

            Bitmap thumbnail = imageRecord.thumbnail;
            if (thumbnail == null) {
                // the tag lets the background task check the view still shows this record
                viewHolder.thumbnail.setTag(imageRecord.label);

                FolderThumbnailTask thumbnailTask = new FolderThumbnailTask(this, viewHolder, imageRecord);
                executor.execute(thumbnailTask);
            } else {
                // A cached thumbnail is shown at once without starting a background task.
                viewHolder.thumbnail.setImageBitmap(thumbnail);
            }
        }else{
            viewHolder.detailView.setVisibility(View.GONE);
            viewHolder.thumbnail.setImageResource(R.drawable.folder);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final class ViewHolder {
        public RoundImageView thumbnail;
        public TextView nameView;
        public TextView detailView;
    }
}
