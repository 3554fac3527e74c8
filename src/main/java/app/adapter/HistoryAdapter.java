/*
 * Binds history entries, each a Map with optional "recipient", "title" and "number" values, into
 * rows that show an optional recipient line and a number line. When a recipient is present and not
 * blank, it shows above a gray number; otherwise the number alone uses the normal text color.
 * nightMode 1 then overrides the colors set earlier and recolors the divider and background. The
 * row at selectedPosition shows a different marker, and each row gets a HistoryItemClickListener
 * carrying its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;

import java.util.ArrayList;
import java.util.Map;

public final class HistoryAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public ArrayList items;
    public int nightMode = 0;// 白
    public Context context;
    /**
     * -1 matches no row, so no row shows the selected marker until one is chosen.
     */
    public int selectedPosition = -1;
    /**
     * Must be the activity's implementation, because the click listener casts it to that type.
     */
    public HistoryItemListener listener;

    public HistoryAdapter(Context context, int i) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
        this.nightMode = i;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder1, int pos) {
        HistoryViewHolder holder = (HistoryViewHolder) holder1;
        Map map = (Map) items.get(pos);
        // A missing recipient and a whitespace-only one both hide the title line and keep the
        // number in the normal color.
        if (map.get("recipient") != null){
            String recipient = map.get("recipient").toString();
            if (recipient.trim().length() > 0){
                holder.title.setText(recipient);
                holder.title.setVisibility(View.VISIBLE);
                holder.number.setTextColor(context.getResources().getColor(R.color.text_gray));
            }else{
                holder.title.setVisibility(View.GONE);
                holder.number.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        } else {
            holder.title.setVisibility(View.GONE);
            holder.number.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        // Applied after the recipient colors, so in night mode both lines share the night text
        // color and the gray emphasis is lost.
        if (nightMode == 1){
            holder.title.setTextColor(context.getResources().getColor(R.color.text_color_night));
            holder.number.setTextColor(context.getResources().getColor(R.color.text_color_night));
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_night));
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.actionbar_bg_night));
        }
        String name = "", number = "";
        if (map.get("title") != null) {
            name = map.get("title").toString();
        }
        if (map.get("number") != null) {
            number = map.get("number").toString();
        }
        // A non-empty title is prefixed with "+" and joined to the number; e.g. title "1" and
        // number "5550100" show "+1 5550100", while an empty title shows only "5550100".
        if (name.length() > 0) {
            holder.number.setText("+" + name + " " + number);
        } else {
            holder.number.setText(number);
        }
        // selected / unselected marker drawables
        if (selectedPosition == pos) {
            // Only the row whose position equals selectedPosition gets this marker; all others get
            // the alternate one.
            holder.addIcon.setImageResource(2131231479);
        } else {
            holder.addIcon.setImageResource(2131231667);
        }
        // A new listener is made on every bind so it carries the position being bound now.
        holder.root.setOnClickListener(new HistoryItemClickListener(this, holder, pos));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_child_layout, null);
        return new HistoryViewHolder(view);
    }

    public final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title, number;
        public ImageView addIcon;
        public RelativeLayout root;
        public View divider;

        public HistoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title_tv);
            number = view.findViewById(R.id.num_tv);
            addIcon = view.findViewById(R.id.add_iv);
            root = view.findViewById(R.id.parent_rl);
            divider = view.findViewById(R.id.line);
        }
    }

    /**
     * Declares no methods; the click listener reaches the activity by casting an instance of it.
     */
    public interface HistoryItemListener {

    }
}
