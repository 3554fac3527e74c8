/*
 * Backs the album list in a picker dialog. Each row shows an album's name, its item count in
 * parentheses, and a cover loaded from the album's first item. A check mark appears on the row
 * whose index equals selectedIndex. Row clicks go through FolderItemClickListener, which reports
 * the position to whatever listener is set on the adapter at click time. The owner is expected to
 * update selectedIndex and call notifyDataSetChanged to move the check mark.
 */
package com.example.faxtest.view.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;

import app.convert.Album;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public final class FolderAdapter extends RecyclerView.Adapter {
    /**
     * Assigned by the owner after construction; clicks are ignored while it is null.
     */
    public FolderSelectListener listener ;
    public Context context ;
    public ArrayList<Album> albums ;
    public DisplayImageOptions displayOptions ;
    /**
     * Row index that gets the check mark; clicks do not change it here, so the owner must set it
     * and refresh.
     */
    public int selectedIndex ;

    public interface FolderSelectListener {
        void onFolderSelected(int position);
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public ImageView coverView;
        public RelativeLayout itemLayout;
        public ImageView checkView;
        public TextView countView;
        public FolderViewHolder(@NonNull View view) {
            super(view);
            nameView= (TextView) view.findViewById(R.id.textview);
            coverView= (ImageView) view.findViewById(R.id.image);
            itemLayout=( RelativeLayout) view.findViewById(R.id.all_rl);
            checkView= (ImageView) view.findViewById(R.id.select);
            countView= (TextView) view.findViewById(R.id.count_tv);
        }
    }

    public FolderAdapter(Context context, ArrayList<Album> albums, int selectedIndex,int screenWith) {
        this.context = context;
        this.albums = albums;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Thumbnails are cached in memory only, and white is shown while loading, on failure and
        // for an empty URI.
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(false);
        optionsBuilder.showImageForEmptyUri(R.color.white);
        optionsBuilder.showImageOnFail(R.color.white);
        optionsBuilder.showImageOnLoading(R.color.white);
        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four, halving thumbnail memory
        // but dropping alpha.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (config != null) {
            optionsBuilder.bitmapConfig(config);
            int thumbSize = screenWith / 4;
            optionsBuilder.displayer(new SimpleBitmapDisplayer());
            displayOptions = optionsBuilder.build();
            this.selectedIndex = selectedIndex;

        } else {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.albumfolderadapteritem, parent, false);


        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        String name = albums.get(position).name;
        folderViewHolder.nameView.setText(name);
        // The count comes from the album's media list, e.g. an album with 12 items shows "(12)".
        folderViewHolder.countView.setText("("+albums.get(position).mediaItems.size()+")");
        // The cover is loaded only when the album has at least one item, so get(0) is never called
        // on an empty list.
        if(albums.get(position).mediaItems.size()>0){
            ImageLoader.getInstance().displayImage(albums.get(position).mediaItems.get(0).uri, new ImageViewAware(folderViewHolder.coverView), displayOptions);
            // Rotates the cover view by the first item's orientation value, which setRotation
            // takes in degrees.
            folderViewHolder.coverView.setRotation(albums.get(position).mediaItems.get(0).orientation);
        }
        if(selectedIndex==position){
            folderViewHolder.checkView.setImageResource(2131231641);
            folderViewHolder.checkView.setVisibility(View.VISIBLE);
        }else {
            folderViewHolder.checkView.setVisibility(View.GONE);
            folderViewHolder.checkView.setImageResource(2131231668);
        }

        // A new listener per bind captures this row's position; it reads adapter.listener only
        // when clicked, so the owner may set the listener after rows are bound.
        folderViewHolder.itemLayout.setOnClickListener(new FolderItemClickListener(FolderAdapter.this,position));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }



}
