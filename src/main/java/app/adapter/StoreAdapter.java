/*
 * Supplies the store's grid cells from a list of string maps, where the "type" key picks between a
 * purchasable pack and the video tile. Every cell is a fresh vertical LinearLayout with a title
 * and a subtitle built in code. The fields enabled, creditText and rewardNum are read each time a
 * cell is built, so the caller changes them and then has the grid redraw.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The credit store's grid (BuyCreditsActivity): a tile per credit pack (item "type" "0": "msg",
 * "price" once the store told it, "bestPrice" "1" on the best-value pack) and the rewarded-video
 * tile (type "1": rewardNum credits, creditText the day's remaining views; greyed when not enabled).
 */
public class StoreAdapter extends BaseAdapter {
    public Context context;
    public int themeMode;
    public ArrayList<Map<String, String>> items = new ArrayList<>();
    /** False once today's three videos are watched. */
    public boolean enabled = true;
    public String creditText = "";
    public int rewardNum = 4;

    public StoreAdapter(Context context, int themeMode) {
        this.context = context;
        this.themeMode = themeMode;
    }

    public void setItems(ArrayList<Map<String, String>> items) {
        this.items = items;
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

    /**
     * Only the video tile can be disabled: any item whose type isn't "1", including one with no
     * type at all, stays clickable whatever enabled says.
     */
    @Override
    public boolean isEnabled(int position) {
        return !"1".equals(items.get(position).get("type")) || enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels and truncated; at density 2.0 that is 24 px on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tile.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        TextView sub = new TextView(context);
        // Theme mode 1 uses white text; every other mode uses the text_color resource.
        int textColor = themeMode == 1 ? Color.WHITE : context.getResources().getColor(R.color.text_color);
        title.setTextColor(textColor);
        sub.setTextColor(textColor);
        title.setTextSize(16);
        Map<String, String> item = items.get(position);
        if ("1".equals(item.get("type"))) {
            title.setText(context.getString(R.string.watch_video_for_credits, rewardNum));
            sub.setText(creditText);
            tile.setBackgroundResource(enabled ? R.drawable.sub_menu_unsel : R.drawable.store_tile_disabled);
        } else {
            title.setText(item.get("msg"));
            String price = item.get("price");
            // A pack whose price hasn't been filled in yet shows an empty subtitle rather than the
            // text null.
            sub.setText(price == null ? "" : price);
            tile.setBackgroundResource("1".equals(item.get("bestPrice")) ? R.drawable.credit_menu_content_bg : R.drawable.sub_menu_unsel);
        }
        tile.addView(title);
        tile.addView(sub);
        return tile;
    }
}
