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

import app.billing.h0_2;

import s3.d_2;

/**
 * Rows for the album picker dialog: name, item count, a cover from the first image, and a tick on
 * selectedIndex.
 */
public final class FolderAdapter extends RecyclerView.Adapter {
    public FolderSelectListener listener ;
    public Context context ;
    public ArrayList<Album> albums ;
    public s3.c_2 displayOptions ;
    /**
     * The selection is changed by the listener's owner. The adapter itself never updates it.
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
            // This id is resolved through com.appsflyer.R rather than the app's own R class, so
            // the row layout must use that id.
            coverView= (ImageView) view.findViewById(com.appsflyer.R.id.image);
            itemLayout=( RelativeLayout) view.findViewById(R.id.all_rl);
            checkView= (ImageView) view.findViewById(R.id.select);
            countView= (TextView) view.findViewById(R.id.count_tv);
        }
    }

    public FolderAdapter(Context context, ArrayList<Album> albums, int selectedIndex,int screenWith) {
        this.context = context;
        this.albums = albums;
        s3.c_2.a optionsBuilder = new s3.c_2.a();
        optionsBuilder.h = true;
        optionsBuilder.i = false;
        optionsBuilder.b = R.color.white;
        optionsBuilder.c = R.color.white;
        optionsBuilder.a = R.color.white;
        // RGB_565 halves the memory per pixel of ARGB_8888 for the cover thumbnails.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (config != null) {
            optionsBuilder.k.inPreferredConfig = config;
            int thumbSize = screenWith / 4;
            optionsBuilder.q = new h0_2();
            displayOptions = new s3.c_2(optionsBuilder);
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
        // The count appears in parentheses, e.g. "(12)". Empty albums show "(0)".
        folderViewHolder.countView.setText("("+albums.get(position).mediaItems.size()+")");
        // Empty albums skip the cover load, since there is no first image.
        if(albums.get(position).mediaItems.size()>0){
            d_2.c().b(albums.get(position).mediaItems.get(0).uri, new x3.b_2(folderViewHolder.coverView), displayOptions,albums.get(position).mediaItems.get(0).orientation);
        }
        // Both branches set both the image and the visibility, so a recycled row never keeps
        // another row's tick.
        if(selectedIndex==position){
            folderViewHolder.checkView.setImageResource(2131231641);
            folderViewHolder.checkView.setVisibility(View.VISIBLE);
        }else {
            folderViewHolder.checkView.setVisibility(View.GONE);
            folderViewHolder.checkView.setImageResource(2131231668);
        }

        // A new listener is created on each bind to carry the current position.
        folderViewHolder.itemLayout.setOnClickListener(new FolderItemClickListener(FolderAdapter.this,position));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }



}
