/*
 * Shows scanned pages as a grid of equal thumbnails sized to three per row from the list width.
 * Each PdfRenderState carries either a rendered pageBitmap, a cachedBitmap, or neither. In the
 * last case, bind hands a BitmapDecodeTask to a four-thread pool so decoding runs off the binding
 * thread. A spinner marks the first unrendered page after the rendered ones, and each cell wires
 * open and delete listeners built with this adapter and its holder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.RoundImageView;
import app.crop.SimpleBitmapDrawable;
import app.model.PdfRenderState;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ScanPreviewAdapter extends RecyclerView.Adapter {
    public ArrayList<PdfRenderState> pages;
    public Context context;
    public int itemWidth;
    public int itemHeight;
    public boolean isScanning = false;
    public ExecutorService executor;
    /**
     * Bound to the looper of the thread that constructs the adapter.
     */
    public Handler uiHandler = new Handler(Looper.myLooper());
    public PreviewListener listener;

    public ScanPreviewAdapter(Context context, int listWidth) {
        this.context = context;
        pages = new ArrayList<>();
        // Up to four thumbnails are decoded at the same time; further tasks wait in the pool's
        // queue.
        executor = Executors.newFixedThreadPool(4);
        // Width is the list width minus a 64dp margin, split in three, and height is 1.414 times
        // that, truncated. For example, with a 1080 px list and a 64dp offset of 192 px: (1080 -
        // 192) / 3 = 296, and height = (int) 418.5 = 418.
        itemWidth = listWidth - AppUtils.dpToPx(context, 64.0F);
        itemWidth = itemWidth / 3;
        int itemHeight = (int) (itemWidth * 1.414);
        this.itemHeight = itemHeight;
    }

    public final void setPages(ArrayList<PdfRenderState> pages) {
        // Copies into the adapter's own list; no change notification is sent from here.
        this.pages.clear();
        this.pages.addAll(pages);
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_milt_pic, null);
        return new PreviewViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        PreviewViewHolder holder = (PreviewViewHolder) holder_;
        // Every bind resizes the cell, so all thumbnails share the computed size whatever the
        // inflated layout says.
        ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.itemLayout.setLayoutParams(params);

        holder.itemLayout.setTag(position);
        PdfRenderState page = pages.get(position);
        Uri uri = page.uri;
        String imagePath = page.title;
        // Page labels are 1-based, so position 0 shows "1".
        holder.pageText.setText("" + (position + 1));
        boolean isRender = page.enabled;
        Log.e("scan mil pic", "" + isRender + " " + isScanning);
        if (isRender) {
            holder.progressBar.setVisibility(View.GONE);
            Bitmap bitmap = page.pageBitmap;
            SimpleBitmapDrawable drawable = new SimpleBitmapDrawable(context.getResources(), bitmap);
            holder.thumbImage.setImageDrawable(drawable);
        } else {
            // The spinner shows only on an unrendered page that is first or follows a rendered
            // one. For example, with enabled values [true, true, false, false], only position 2
            // shows it.
            if (position == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                PdfRenderState lastState = pages.get(position - 1);
                if (lastState.enabled) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            // A decode task is queued on each bind while no cached bitmap exists, so an undecoded
            // page can be queued more than once.
            Bitmap bitmap = page.cachedBitmap;
            if (bitmap == null) {
                executor.execute(new BitmapDecodeTask(this, uri, imagePath, page, holder));
            } else {
                SimpleBitmapDrawable drawable = new SimpleBitmapDrawable(context.getResources(), bitmap);
                holder.thumbImage.setImageDrawable(drawable);
            }
        }

        // New listeners with this adapter and holder replace any from the holder's previous page.
        holder.itemLayout.setOnClickListener(new OpenEditClickListener(this, holder));
        holder.cancelImage.setOnClickListener(new DeletePageClickListener(this, holder));
    }

    @Override
    public final int getItemCount() {
        return pages.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so a page's id shifts when pages before it are removed.
        return position;
    }

    /**
     * Shows a thumbnail decoded by BitmapDecodeTask; a failed decode (null) leaves the view as is.
     */
    public final void updateHolder(Bitmap bitmap, PreviewViewHolder holder) {
        if (bitmap != null) {
            holder.thumbImage.setImageDrawable(new SimpleBitmapDrawable(context.getResources(), bitmap));
        }
    }

    public interface PreviewListener {

    }

    public final class PreviewViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView thumbImage;
        public RelativeLayout itemLayout;
        public ImageView cancelImage;
        public TextView pageText;
        public ProgressBar progressBar;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.parent_rl);
            thumbImage = (RoundImageView) itemView.findViewById(R.id.iv);
            cancelImage = (ImageView) itemView.findViewById(R.id.cancel_iv);
            pageText = (TextView) itemView.findViewById(R.id.page_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
