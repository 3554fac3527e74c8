/*
 * Backs a three-column grid of page thumbnails from a list of PdfRenderState items, with optional
 * selection markers. Each cell is sized from the screen width in the constructor and numbered from
 * 1 on bind. A cell's bitmap is shown at once if its item already holds one. Otherwise a
 * PicLoadTask is queued on a shared three-thread pool with the adapter, item and holder. Selection
 * display reads the public editMode, selectAll and selectedPages fields, so callers change those
 * and then rebind.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

import app.model.PdfRenderState;
import app.util.AppUtils;
import app.util.ItemListener;
import app.util.ListPageClickHandler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EditPicAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<PdfRenderState> pics;
    public boolean editMode = false;
    public boolean selectAll = false;
    /**
     * Selected positions are stored as decimal strings of the 0-based adapter position, e.g. "0"
     * for the first page.
     */
    public ArrayList<String> selectedPages;
    public int itemWidth, itemHeight;
    public ItemListener itemListener;
    public ListPageClickHandler longClickListener;
    /**
     * Holds at most three threads; further load tasks wait in the pool's queue.
     */
    public ExecutorService executor;
    /**
     * Bound to the looper of the thread that builds the adapter, normally the main thread, so it
     * can be used to post work back from pool threads.
     */
    public Handler mainHandler;

    public EditPicAdapter(Context context, int screenWidth) {
        this.context = context;
        mainHandler = new Handler(Looper.myLooper());
        pics = new ArrayList<>();
        selectedPages = new ArrayList<>();
        executor = Executors.newFixedThreadPool(3);
        // Subtracts 64dp of spacing and splits the rest three ways; e.g. 1080px at density 3 gives
        // (1080 - 192) / 3 = 296px.
        itemWidth = (screenWidth - AppUtils.dpToPx(context, 64.0F)) / 3;
        // 1.414 is about √2, the height-to-width ratio of ISO A paper, so 296 becomes 418 after
        // truncation.
        itemHeight = (int) (itemWidth * 1.414);
    }

    public final void setSelectedPages(ArrayList<String> pages) {
        // Copies into the existing list rather than replacing it, so the adapter keeps the same
        // list object and later changes to the caller's list do not reach it.
        selectedPages.clear();
        selectedPages.addAll(pages);
    }

    @Override
    public final int getItemCount() {
        return pics.size();
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself, so ids follow positions rather than items when pages
        // move.
        return i;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int pos) {
        PicViewHolder holder = (PicViewHolder) holder1;
        ViewGroup.LayoutParams params = holder.root.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.root.setLayoutParams(params);
        // Records the position this view is currently bound to, which changes each time a recycled
        // view is rebound.
        holder.root.setTag(pos);
        if (editMode) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            // selected / unselected marker drawables
            if (selectAll) {
                holder.selectIcon.setImageResource(2131231641);
            } else {
                // Matches by the string form of the position, so entries must use the same "pos +
                // """ format.
                if (selectedPages.contains(pos + ""))
                    holder.selectIcon.setImageResource(2131231641);
                else
                    holder.selectIcon.setImageResource(2131231669);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        PdfRenderState item = pics.get(pos);
        holder.pageNumber.setText((pos + 1) + "");
        // A missing bitmap queues a load on every bind, including rebinds of the same position.
        if (item.pageBitmap != null) {
            holder.image.setImageBitmap(item.pageBitmap);
        } else {
            // The holder is passed along, so a task may finish after the view has been recycled
            // for another position.
            executor.execute(new PicLoadTask(this, item.title, item, holder));
        }
        holder.root.setOnClickListener(new PageItemClickListener(this, holder));
        holder.root.setOnLongClickListener(new PageItemLongClickListener(this, holder));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent; onBindViewHolder sets the width and height explicitly
        // instead.
        View view = LayoutInflater.from(context).inflate(R.layout.list_edit_pic_child, null);
        return new PicViewHolder(view);
    }

    public final class PicViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public RoundImageView image;
        public ImageView selectIcon;
        public TextView pageNumber;
        public PicViewHolder(@NonNull View view) {
            super(view);
            root = view.findViewById(R.id.parent_rl);
            image = view.findViewById(R.id.iv);
            selectIcon = view.findViewById(R.id.select_iv);
            pageNumber = view.findViewById(R.id.page_tv);
        }
    }
}
