/*
 * Binds a list of source names into a grid and forwards taps to a listener. getItemCount caps the
 * grid at itemCount, so the caller can show only the first entries and reveal the rest by raising
 * itemCount. RecyclerView only rebinds when notified, so a change to itemCount must be followed by
 * a data-change notification.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;

import java.util.ArrayList;

/**
 * Grid of the places a page can come from (scan, photos, files, cloud drives) in the send screen's
 * add-pages sheet. It shows itemCount entries (6 collapsed, 8 expanded); a tap goes to
 * itemClickListener.
 */
public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    public final Context context;
    public final int themeMode;
    public final ArrayList<String> items;
    /**
     * Number of entries shown from the front of items; a value above items.size() shows the whole
     * list.
     */
    public int itemCount = 6;
    public MenuListener itemClickListener;

    public MenuAdapter(Context context, int themeMode, ArrayList<String> items) {
        this.context = context;
        this.themeMode = themeMode;
        this.items = items;
    }

    public interface MenuListener {
        void onMenuItemClick(String item);
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_grid_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        String item = items.get(position);
        holder.nameView.setText(item);
        // The click handler captures the bound item rather than its position. It reads the
        // listener at tap time, so a listener set after binding still receives taps; with none
        // set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onMenuItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Math.min(itemCount, items.size());
    }

    public static final class MenuViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.menu_name_tv);
        }
    }
}
