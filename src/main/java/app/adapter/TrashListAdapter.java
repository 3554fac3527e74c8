/*
 * Renders trashed documents as list rows with a check mark, a date, a days-left label, a title
 * text and either a thumbnail or the icon in folderIcon. Several DocumentInfo fields are read in
 * other roles: size holds the timestamp, scale the days left and mimeType the path of the image
 * file to decode, while count chooses the row layout. Missing thumbnails are decoded on a
 * three-thread pool and cached back into the DocumentInfo, and the result is posted to the handler
 * of the thread that built the adapter. Check marks come from selectAll or from membership in
 * selectedItems, both set by the caller.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.DocumentInfo;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.RoundImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TrashListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<DocumentInfo> items;
    public LayoutInflater inflater;
    public ExecutorService executor;   // 专门为该类设置的线程池
    /**
     * Bound to the looper of the constructing thread, so the adapter must be built on the main
     * thread for the posted thumbnail updates to run there.
     */
    public Handler mainHandler;
    public int nightMode;
    public Typeface typeface;
    public ArrayList<DocumentInfo> selectedItems;
    public boolean selectAll = false;
    /**
     * Compared with each item's year to decide whether the shown date includes a year.
     */
    public int currentYear;

    public TrashListAdapter(Context context, int nightMode, int currentYear) {
        mainHandler = new Handler(Looper.myLooper());
        this.context = context;
        this.nightMode = nightMode;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.currentYear = currentYear;
        executor = Executors.newFixedThreadPool(3);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged; the caller has to do that.
     */
    public void setItems(ArrayList<DocumentInfo> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Membership is later tested with contains, so it follows DocumentInfo's equals.
     */
    public void setSelectedItems(ArrayList<DocumentInfo> items) {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrashViewHolder holder;
        if (convertView == null) {
            holder = new TrashViewHolder();
            if (nightMode == 0) {
                convertView = inflater.inflate(R.layout.list_trash_item, null);
            } else {
                convertView = inflater.inflate(R.layout.list_trash_item_night, null);
            }
            holder.selectIcon = convertView.findViewById(R.id.select_iv);
            holder.thumbnail = convertView.findViewById(R.id.iv);
            holder.dateText = convertView.findViewById(R.id.date_tv);
            holder.numberText = convertView.findViewById(R.id.number_tv);
            holder.dayOffText = convertView.findViewById(R.id.day_off_tv);
            holder.pageCountText = convertView.findViewById(R.id.page_tv);
            holder.folderIcon = convertView.findViewById(R.id.folder_iv);
            convertView.setTag(holder);
        } else {
            holder = (TrashViewHolder) convertView.getTag();
        }
        holder.numberText.setTypeface(typeface);
        final DocumentInfo item = items.get(position);
        // Records which item this possibly recycled row now shows, so a decode started for an
        // earlier item can tell that the row has moved on.
        holder.boundItem = item;
        holder.selectIcon.setVisibility(View.VISIBLE);
        // selectAll checks every row without the caller having to fill selectedItems.
        if (selectAll) {
            holder.selectIcon.setImageResource(R.drawable.csb_checked);
        } else if (selectedItems.contains(item)) {
            holder.selectIcon.setImageResource(R.drawable.csb_checked);
        } else {
            holder.selectIcon.setImageResource(R.drawable.csb_unchecked);
        }
        final String author = item.author;
        final String mimeType = item.mimeType;
        final String source = item.source;
        final long time = item.size;//复用size为时间戳
        final int flags = item.flags;
        final int count = item.count;
        final int pageNumber = item.pageNumber;
        final int daysLeft = item.scale;

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // A timestamp in the current year shows only month and day; any other year adds the year.
        if (currentYear == year) {
            holder.dateText.setText(AppUtils.formatMonthDay(time));
        } else {
            holder.dateText.setText(AppUtils.formatMonthDayYear(time));
        }
        // Only counts above 1 take the plural label, so 0 and 1 both use the singular one; e.g. 0
        // gives "0 " plus the singular string.
        if (daysLeft > 1) {
            holder.dayOffText.setText(daysLeft + " " + context.getResources().getString(R.string._days_left));
        } else {
            holder.dayOffText.setText(daysLeft + " " + context.getResources().getString(R.string._day_left));
        }
        // count 1 shows the author line and a page count; 2 or 0 shows source with the icon
        // instead of a thumbnail; any other value shows source with a thumbnail but no page count.
        if (count == 1) {
            // flags 4 and 2 show the author as is, and 0 puts the from label in front; any other
            // flags value sets no text here.
            if (flags == 4 || flags == 2) {
                holder.numberText.setText(author);
            } else if (flags == 0) {
                holder.numberText.setText(context.getResources().getString(R.string._from) + " " + author);
            }

            holder.pageCountText.setVisibility(View.VISIBLE);
            if (pageNumber > 1) {
                holder.pageCountText.setText(pageNumber + " " + context.getResources().getString(R.string.pages));
            } else {
                holder.pageCountText.setText(pageNumber + " " + context.getResources().getString(R.string.page));
            }

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.folderIcon.setVisibility(View.GONE);
            final Bitmap thumbnail = item.thumbnail;
            if (thumbnail != null) {
                holder.thumbnail.setImageBitmap(thumbnail);
            } else {
                // With no cached bitmap and a non-empty path, the file is decoded off the main
                // thread, and the row shows it only when the posted update runs. An empty path
                // leaves the image view unchanged.
                if (!TextUtils.isEmpty(mimeType)) {
                    final TrashViewHolder viewHolder = holder;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeFile(mimeType);
                            // Caching the bitmap on the item lets a later getView show it without
                            // decoding again. If decoding fails the cache stays null, and the next
                            // bind tries again.
                            item.thumbnail = bitmap;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the update when the row was rebound to another item
                                    // while decoding ran, so a late result never lands on the
                                    // wrong row.
                                    if (viewHolder.boundItem == item) {
                                        viewHolder.thumbnail.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else if (count == 2 || count == 0) {
            holder.numberText.setText(source);
            // INVISIBLE rather than GONE keeps the page label's space in the row.
            holder.pageCountText.setVisibility(View.INVISIBLE);

            holder.thumbnail.setVisibility(View.GONE);
            holder.folderIcon.setVisibility(View.VISIBLE);
        } else {
            holder.numberText.setText(source);
            holder.pageCountText.setVisibility(View.INVISIBLE);

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.folderIcon.setVisibility(View.GONE);
            // Follows the same cached-or-background-decode path as the count 1 branch above.
            final Bitmap thumbnail = item.thumbnail;
            if (thumbnail != null) {
                holder.thumbnail.setImageBitmap(thumbnail);
            } else {
                if (!TextUtils.isEmpty(mimeType)) {
                    final TrashViewHolder viewHolder = holder;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeFile(mimeType);
                            item.thumbnail = bitmap;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewHolder.boundItem == item) {
                                        viewHolder.thumbnail.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Holds a row's views and the item it was last bound to; the background decode checks that
     * item before setting an image.
     */
    public final class TrashViewHolder {
        public ImageView selectIcon;
        public RoundImageView thumbnail;
        public TextView dateText;
        public TextView numberText;
        public TextView dayOffText;
        public TextView pageCountText;
        public ImageView folderIcon;
        public DocumentInfo boundItem;
    }
}
