/*
 * Feeds a RecyclerView with folders, files and title rows, all taken from one list of ImageRecord.
 * Each record's width field chooses its view type, and night mode and grid mode choose the layout
 * used for it. Binding fills in the name, the date, a count and the selection icon, covers locked
 * files when a passcode is stored, and loads missing file thumbnails on a pool of three threads.
 * setItems must come before binding, because it also reloads the passcode that decides which files
 * show as locked.
 */
package com.example.faxtest.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.RoundImageView;

import app.common.IntentFactory;
import app.model.ImageRecord;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DocumentAdapter extends RecyclerView.Adapter {

    public ArrayList<ImageRecord> items;
    public ArrayList<ImageRecord> selectedItems;
    public LayoutInflater inflater;
    public Typeface typeface;
    public Context context;
    public int currentYear;
    /**
     * -1 hides the selection icons, 0 shows each row's own selected state, and any other value
     * shows every row as selected.
     */
    public int selectionMode = -1;
    public int thumbnailSize;
    public ExecutorService executor;
    public OnItemLongClickListener longClickListener;
    public OnItemClickListener clickListener;

    public SharedPreferences prefs;
    public String passcode;
    public int nightMode = 0;
    public int gridMode = 0;
    /**
     * Bound to the looper of the thread that builds the adapter.
     */
    public Handler handler = new Handler(Looper.myLooper());

    public DocumentAdapter(Context context, int mode, int numColumns) {
        nightMode = mode;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        this.context = context;
        prefs = this.context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        inflater = LayoutInflater.from(this.context);
        // At most three thumbnail loads run at once; later ones wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        // The width, less 48dp, is split into three, less 16dp. If the two conversions give 144
        // and 48 pixels, a width of 1080 yields (1080 - 144) / 3 - 48 = 264.
        thumbnailSize = ((numColumns - AppUtils.dpToPx(this.context, 48.0F)) / 3) - (AppUtils.dpToPx(this.context, 16.0F));
    }

    public final void setItems(ArrayList<ImageRecord> records) {
        items.clear();
        items.addAll(records);
        // The passcode is read again on every setItems, so a passcode set later only covers files
        // after the next call.
        passcode = prefs.getString("pdf_passcode", null);
    }
    public final void setSelectedItems(ArrayList<ImageRecord> records) {
        selectedItems.clear();
        selectedItems.addAll(records);
    }
    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The viewType comes from getItemViewType, which is the record's width field.
        if (viewType == 0) { // folder
            if (nightMode == 1) {
                if (gridMode == 0) {
                    view = inflater.inflate(R.layout.layout_doc_folder_night, null);
                } else {
                    view = inflater.inflate(R.layout.layout_doc_folder_grid_night, null);
                }

            } else {
                if (gridMode == 0) {
                    view = inflater.inflate(R.layout.layout_doc_folder, null);
                } else {
                    view = inflater.inflate(R.layout.layout_doc_folder_grid, null);
                }
            }
        } else if (viewType == 1) { // file
            if (nightMode == 1) {
                if (gridMode == 0) {
                    view = inflater.inflate(R.layout.layout_doc_file_night, null);
                } else {
                    view = inflater.inflate(R.layout.layout_doc_file_grid_night, null);
                }
            } else {
                if (gridMode == 0) {
                    view = inflater.inflate(R.layout.layout_doc_file, null);
                } else {
                    view = inflater.inflate(R.layout.layout_doc_file_grid, null);
                }
            }
        } else { // title
            view = inflater.inflate(R.layout.scanner_doc_title, null);
        }
        // The tag must be set before the holder is built, because its constructor reads the type
        // back from it.
        view.setTag(viewType);
        return new DocumentViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        DocumentViewHolder documentViewHolder = (DocumentViewHolder) holder;
        final ImageRecord record = items.get(position);
        final int viewType = documentViewHolder.getItemViewType();

        String name = record.name;
        documentViewHolder.nameText.setText(name);

        documentViewHolder.nameText.setTypeface(typeface);
        if (nightMode == 1) {
            IntentFactory.setTextColor(context, R.color.text_color_night, documentViewHolder.nameText);
        }
        if (viewType == 0 || viewType == 1) {
            long timeL = record.timestamp;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeL);
            int year = calendar.get(Calendar.YEAR);
            // Dates in the current year leave out the year.
            if (year == currentYear) { // this year
                documentViewHolder.timeText.setText(AppUtils.formatMonthDay(timeL));
            } else { // other years
                documentViewHolder.timeText.setText(AppUtils.formatMonthDayYear(timeL));
            }
            // The icon keeps its row position under tag_id_2 and a selected flag, 1 or 0, under
            // tag_id_1.
            documentViewHolder.selectIcon.setTag(R.string.tag_id_2, position);
            if (selectionMode == -1) {
                documentViewHolder.selectIcon.setTag(R.string.tag_id_1, 0);
                documentViewHolder.selectIcon.setVisibility(View.GONE);
            } else if (selectionMode == 0) {
                documentViewHolder.selectIcon.setVisibility(View.VISIBLE);
                if (selectedItems.contains(record)) {
                    documentViewHolder.selectIcon.setTag(R.string.tag_id_1, 1);
                    documentViewHolder.selectIcon.setImageResource(2131231479);
                } else {
                    documentViewHolder.selectIcon.setTag(R.string.tag_id_1, 0);
                    documentViewHolder.selectIcon.setImageResource(2131231667);
                }
            } else {
                documentViewHolder.selectIcon.setTag(R.string.tag_id_1, 1);
                documentViewHolder.selectIcon.setVisibility(View.VISIBLE);
                documentViewHolder.selectIcon.setImageResource(2131231479);
            }
            documentViewHolder.parentLayout.setTag(position);
            // Fresh listeners are set on each bind because recycled holders move to new positions.
            documentViewHolder.parentLayout.setOnClickListener(new ItemClickListener(this, documentViewHolder));
            documentViewHolder.parentLayout.setOnLongClickListener(new ItemLongClickListener(this, documentViewHolder));
            documentViewHolder.selectIcon.setOnClickListener(new ItemClickHandler(this, documentViewHolder));
        }
        // Title rows, types 2 and 3, show only the name.
        if (viewType == 2) {

            documentViewHolder.nameText.setText(record.name);

        } else if (viewType == 3) {

            documentViewHolder.nameText.setText(record.name);

        } else if (viewType == 1) { // file

            // In grid mode, file thumbnails are forced into squares of the computed size.
            if (gridMode == 1) {
                ViewGroup.LayoutParams layoutParams = documentViewHolder.thumbnail.getLayoutParams();
                layoutParams.width = thumbnailSize;
                layoutParams.height = thumbnailSize;
                documentViewHolder.thumbnail.setLayoutParams(layoutParams);
            }

            // A record whose position field is 1 is shown as locked only while a passcode is
            // stored.
            if (record.position == 1 && !TextUtils.isEmpty(passcode)) {
                documentViewHolder.lockedBackground.setVisibility(View.VISIBLE);
                documentViewHolder.thumbnail.setVisibility(View.INVISIBLE);
            } else {
                documentViewHolder.lockedBackground.setVisibility(View.GONE);
                documentViewHolder.thumbnail.setVisibility(View.VISIBLE);
            }
            if (nightMode == 1) {
                documentViewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.actionbar_bg_night));
            }

            final String file = record.key;
            // Counts above 1 use the plural: 2 shows "2 pages", while 1 and 0 use the singular
            // string.
            if(record.height > 1){
                documentViewHolder.countText.setText(record.height + " " +  context.getResources().getString(R.string.pages));
            }else{
                documentViewHolder.countText.setText(record.height + " " + context.getResources().getString(R.string.page));
            }
            // A bitmap already held on the record is shown directly; otherwise it is loaded on the
            // executor. The tag names the file this holder shows now, for a load still running.
            documentViewHolder.thumbnail.setTag(file);
            if (record.thumbnail != null) {
                documentViewHolder.thumbnail.setImageBitmap(record.thumbnail);
            } else {
                BitmapLoadTask task = new BitmapLoadTask(this, file, record, documentViewHolder);
                executor.execute(task);
            }

        } else if (viewType == 0) { // folder


            if(record.height > 1){
                documentViewHolder.countText.setText(record.height + " " +  context.getResources().getString(R.string.docs));
            }else{
                documentViewHolder.countText.setText(record.height + " " +  context.getResources().getString(R.string.doc));
            }

        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type is carried in the record's width field: 0 for a folder, 1 for a file, and
        // any other value for a title.
        return items.get(position).width;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are positions, so they change whenever rows move.
        return position;
    }

    public final class DocumentViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView thumbnail;
        public TextView nameText, countText, timeText;
        public ImageView selectIcon;
        public RelativeLayout parentLayout;
        public RelativeLayout lockedBackground;

        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);

            // The tag holds the viewType set in onCreateViewHolder.
            int type = (int) itemView.getTag();
            if (type == 3 || type == 2) {
                nameText = itemView.findViewById(R.id.title);
            } else {
                // Only the file layouts have a thumbnail, so folder holders leave it null.
                if (type == 1) {
                    thumbnail = itemView.findViewById(R.id.iv);
                }
                nameText = itemView.findViewById(R.id.name_tv);
                selectIcon = itemView.findViewById(R.id.select_iv);
                countText = itemView.findViewById(R.id.count_tv);
                timeText = itemView.findViewById(R.id.time_tv);
                parentLayout = itemView.findViewById(R.id.parent);
                lockedBackground = itemView.findViewById(R.id.locked_bg);

            }
        }
    }

    public interface OnItemClickListener {}

    public interface OnItemLongClickListener {}

}
