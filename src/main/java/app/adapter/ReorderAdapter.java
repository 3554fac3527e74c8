/*
 * Backs a draggable grid of page thumbnails, acting as the DragListener that reorders the shared
 * page list and hides the dragged tile. getView reuses each row's cached pageBitmap or else queues
 * a LoadBitmapTask on a three-thread pool. That task's result comes back through mainHandler and
 * is cached on the page, so later binds skip the decode. Row ids are plain positions.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dragview.DragListener;
import app.model.PdfRenderState;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ReorderMoveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 拖动
public final class ReorderAdapter
        extends BaseAdapter
        implements DragListener {
    /**
     * Held by reference, not copied, so moves made here also reorder the caller's list.
     */
    public ArrayList<PdfRenderState> pages;
    public LayoutInflater inflater;
    public ExecutorService executor;
    public OnReorderListener moveListener;
    /**
     * A selectedPosition of -1 means no tile is hidden; itemWidth and itemHeight size every tile.
     */
    public int selectedPosition = -1, itemWidth, itemHeight;
    public Handler mainHandler;

    public interface OnReorderListener {

    }

    public ReorderAdapter(Context context, int screenWidth, ArrayList<PdfRenderState> items) {
        // Looper.myLooper() is the constructing thread's looper, so results posted from the pool
        // run there; build the adapter on the UI thread, since those results update views.
        mainHandler = new Handler(Looper.myLooper());
        inflater = LayoutInflater.from(context);
        pages = items;
        executor = Executors.newFixedThreadPool(3);

        itemWidth = (screenWidth - AppUtils.dpToPx(context, 64.0F)) / 3;
        // For example, a screenWidth of 1080 with 64dp equal to 192px gives (1080-192)/3 = 296
        // wide and (int)(296*1.414) = 418 tall.
        itemHeight = (int) ((screenWidth - AppUtils.dpToPx(context, 64.0F)) / 3 * 1.414);
    }

    @Override
    public void onItemMove(int fromPos, int toPos) {
        PdfRenderState temp = pages.get(fromPos);
        if (fromPos < toPos) {
            for(int i = fromPos; i < toPos; i ++){
                Collections.swap(pages, i, i + 1);
            }
        } else if(fromPos > toPos){
            for(int i = fromPos; i > toPos; i --){
                Collections.swap(pages, i, i - 1);
            }
        }
        pages.set(toPos, temp);
        if (moveListener != null) {
            ((ReorderMoveCallback) moveListener).activity.orderChanged = true;
        }
    }

    @Override
    public void onItemRemove(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReorderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_edit_pic_child, null);
            holder = new ReorderViewHolder();

            holder.thumbnailView = convertView.findViewById(R.id.iv);
            holder.pageText = convertView.findViewById(R.id.page_tv);
            holder.container = convertView.findViewById(R.id.parent_rl);
            convertView.setTag(holder);
        } else {
            holder = (ReorderViewHolder) convertView.getTag();
        }

        // The size is applied on every bind, including recycled rows.
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.container.setLayoutParams(params);

        holder.container.setTag(position);
        // the dragged item stays hidden while it is moved
        if (position == selectedPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            PdfRenderState renderState = pages.get(position);
            // The label is 1-based, so position 0 of 5 shows 1/5.
            holder.pageText.setText((position + 1) + "/" + pages.size());
            if (renderState.pageBitmap != null != false) {
                holder.thumbnailView.setImageBitmap(renderState.pageBitmap);
            } else {
                String path = renderState.title;
                executor.execute(new LoadBitmapTask(this, path, renderState, holder));
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class ReorderViewHolder {
        public RelativeLayout container;
        public ImageView thumbnailView;
        public TextView pageText;

    }

}
