/*
 * Renders a credit history list from dataList, where each map's "dataType" chooses between a
 * section title row (0 or 1) and a transaction row (any other value). For a transaction row,
 * getView reads "cost", "history_type", "hour" and an optional JSON "credit_msg" from the map,
 * then picks the row background, typeface, colors and a descriptive sentence from the history
 * type. Subscription SKUs from three string array resources turn product ids in credit_msg into
 * weekly, monthly or yearly wording. Callers fill dataList directly and then refresh the list;
 * nightMode, fixed at construction, switches each color choice to its night variant.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import app.common.IntentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreditHistoryAdapter extends BaseAdapter {
    public Context context;
    public Typeface robotoMedium;
    public ArrayList<Map<String, Object>> dataList;
    public LayoutInflater inflater;
    public int nightMode = 0;
    /**
     * Each SKU's position in these lists decides the billing period shown in getView, so the
     * resource order matters; see the Subscribe and Apply branches.
     */
    public List<String> christmasSkus;
    public List<String> historySkus;
    public List<String> receiveSkus;

    public CreditHistoryAdapter(Context context, int nightMode) {
        this.context = context;
        this.inflater =LayoutInflater.from(context);
        this.dataList = new ArrayList<>();
        // Loaded once per adapter and applied to headers and emphasised content text; if the asset
        // is absent, createFromAsset throws and construction fails.
        this.robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.nightMode = nightMode;
        christmasSkus = Arrays.asList(context.getResources().getStringArray(R.array.iab_sub_christmas));
        historySkus = Arrays.asList(context.getResources().getStringArray(R.array.iab_sub_sku_history));
        receiveSkus = Arrays.asList(context.getResources().getStringArray(R.array.receive_skus));
    }

    @Override
    public int getItemViewType(int position) {
        Map<String, Object> map = dataList.get(position);
        // The value is read through its string form, so an Integer 2 and a String "2" both work; a
        // missing key becomes "null" and throws NumberFormatException.
        int dataType = Integer.parseInt(""+map.get("dataType"));
        return dataType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie in 0..2, so dataType must stay
        // in that range and transaction rows can only use 2.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = dataList.get(position);
        int dataType = Integer.parseInt(""+map.get("dataType"));
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Header layouts bind only titleView; the other holder fields stay null, which is why
            // every later use of them sits behind the same dataType test.
            if (dataType == 0 || dataType == 1) {
                convertView = inflater.inflate(R.layout.history_title_layout, null);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.title_tv);
            }
            else {
                convertView = inflater.inflate(R.layout.credit_history_child, null);
                viewHolder.timeView = (TextView)convertView.findViewById(R.id.time_tv);
                viewHolder.creditView = (TextView)convertView.findViewById(R.id.credit_tv);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.title_tv);
                viewHolder.contentView = (TextView)convertView.findViewById(R.id.content_tv);
                viewHolder.parentLayout = (RelativeLayout)convertView.findViewById(R.id.parent_rl);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This block sets the credit and content colors on each bind, so the red set by an "Add"
        // row does not carry over when the view is recycled.
        if (dataType != 0 && dataType != 1) {
            if (nightMode == 1) {
                IntentFactory.setTextColor(context, R.color.text_gray_night, viewHolder.timeView);
                IntentFactory.setTextColor(context, R.color.text_gray_night, viewHolder.creditView);
                IntentFactory.setTextColor(context, R.color.text_gray_night, viewHolder.contentView);
            }else {
                IntentFactory.setTextColor(context, R.color.text_gray, viewHolder.contentView);
                IntentFactory.setTextColor(context, R.color.text_gray, viewHolder.creditView);
            }

            String cost = IntentFactory.getMapString(map, "cost", new StringBuilder(), "");
            String historyType = IntentFactory.getMapString(map, "history_type", new StringBuilder(), "");
            String time = IntentFactory.getMapString(map, "hour", new StringBuilder(), "");
            String credit_msg = "";
            String content = "";
            Log.e("cost>>>", cost + "   ");
            // cost must be an integer string; anything else, including an empty value, throws
            // NumberFormatException and stops the bind.
            int credit = Integer.parseInt(cost);
            // Reduce and Receive rows get a highlighted background and every other type the plain
            // one, so each bind overwrites whatever background a recycled view had.
            if ("Reduce".equals(historyType) || "Receive".equals(historyType)) {
                if (nightMode == 1) {
                    viewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.actionbar_bg_night));
                } else {
                    viewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.reduce_credit_bg));
                }
                viewHolder.contentView.setTypeface(null);
            } else {
                if (nightMode == 1) {
                    viewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_theme_bg));
                } else {
                    viewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }

            // A zero cost shows a single space instead of "0", leaving the credit column blank.
            if (credit == 0) {
                viewHolder.creditView.setText(" ");
            } else {
                viewHolder.creditView.setText(cost);
            }

            // Resets the typeface before the type branches so a recycled view that showed
            // robotoMedium returns to the default unless its branch sets it again.
            viewHolder.contentView.setTypeface(Typeface.DEFAULT);
            // credit_msg stays empty when the key is absent, so parsing it throws JSONException.
            if (map.containsKey("credit_msg")) {
                credit_msg = IntentFactory.getMapString(map, "credit_msg", new StringBuilder(), "");
            }
            Log.e("dredit data", credit_msg + "  ");
            // Each branch below leaves content as "" when no case matches or its JSON fails to
            // parse, so the row then shows no description.
            if ("Reduce".equals(historyType)) {
                if (TextUtils.isEmpty(credit_msg)) {
                    content = "Sent fax";
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(credit_msg);
                        String receiverName = "";
                        if (jsonObject.has("number")) {
                            receiverName = jsonObject.getString("number");
                        }
                        // "page" is required, so a credit_msg without it throws JSONException and
                        // content stays empty; "number" is optional and defaults to an empty name.
                        int stampStatus = jsonObject.getInt("page");
                        if (stampStatus > 1) {
                            content = "Sent fax to " + receiverName;
                        } else {
                            content = "Sent fax to " + receiverName;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("ADD".equals(historyType)) {
                // Example: cost "50" gives "Bought 50 credits".
                content = "Bought " + cost + " credits";
                viewHolder.contentView.setTypeface(robotoMedium);
                if (nightMode == 1) {
                    IntentFactory.setTextColor(context, R.color.text_color_night, viewHolder.contentView);
                } else {
                    IntentFactory.setTextColor(context, R.color.text_color, viewHolder.contentView);
                }
            }else if ("add".equals(historyType)) {
                // Matched by exact case, apart from "ADD" and "Add". A non-null hour marks a
                // rewarded video; otherwise the sign of cost decides between a refund and added
                // credits.
                if (time != null) {
                    viewHolder.contentView.setTypeface(robotoMedium);
                    if (nightMode == 1) {
                        IntentFactory.setTextColor(context, R.color.text_color_night, viewHolder.contentView);
                    } else {
                        IntentFactory.setTextColor(context, R.color.text_color, viewHolder.contentView);
                    }
                    content = "Rewarded video";
                }else if (Integer.parseInt(cost) < 0){
                    content = "Order refunded";
                }else {
                    content = "Credits added";
                }
            } else if ("Add".equals(historyType)) {
                // Red text on both content and credit views marks this type; with credit_msg
                // {"number":"5551234"} the text is "Fax to 5551234 failed".
                viewHolder.contentView.setTypeface(robotoMedium);
                IntentFactory.setTextColor(context, R.color.actionbar_red, viewHolder.contentView);
                viewHolder.creditView.setTextColor(context.getResources().getColor(R.color.actionbar_red));
                if (TextUtils.isEmpty(credit_msg)) {
                    content = "Fax failed";
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(credit_msg);
                        String number = jsonObject.getString("number");
                        content = "Fax to " + number + " failed";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("Refund".equals(historyType)) {
                content = "Order refunded";
            } else if ("Give".equals(historyType)) {
                content = "Gift from developer";
            } else if ("Subscribe".equals(historyType)) {
                viewHolder.contentView.setTypeface(robotoMedium);
                if (nightMode == 1) {
                    IntentFactory.setTextColor(context, R.color.text_color_night, viewHolder.contentView);
                } else {
                    IntentFactory.setTextColor(context, R.color.text_color, viewHolder.contentView);
                }
                String productId = null;
                // An empty or malformed credit_msg, or one lacking "sku", leaves productId null
                // and the content empty.
                try {
                    JSONObject jsonObject = new JSONObject(credit_msg);
                    productId = jsonObject.getString("sku");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(productId)) {
                    // Christmas SKUs map by index: 0 weekly, 1 monthly, 2 yearly. A product id
                    // present in both lists is matched here first.
                    if (christmasSkus.contains(productId)){
                            int i = christmasSkus.indexOf(productId);
                        if (i == 0){
                            content = "Subscribe weekly";
                        }else if (i == 1){
                            content = "Subscribe monthly";
                        }else if (i == 2){
                            content = "Subscribe yearly";
                        }
                    }else if (historySkus.contains(productId)){
                        // The history list has two weekly ids (0, 1), one monthly (2) and two
                        // yearly (3, 4); any other index gives no text.
                        int index = historySkus.indexOf(productId);
                        if ((index == 0) || (index == 1)){
                            content = "Subscribe weekly";
                        }else if (index == 2){
                            content = "Subscribe monthly";
                        }else if ((index == 3) || (index == 4)){
                            content = "Subscribe yearly";
                        }
                    }
                }
            } else if ("Receive".equals(historyType)) {
                try {
                    JSONObject jsonObject = new JSONObject(credit_msg);
                    // Requires "number" in credit_msg; without it the row shows no description.
                    content = "Received fax from " + jsonObject.getString("number");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("Apply".equals(historyType)) {
                viewHolder.contentView.setTypeface(robotoMedium);
                if (nightMode == 1) {
                    IntentFactory.setTextColor(context, R.color.text_color_night, viewHolder.contentView);
                } else {
                    IntentFactory.setTextColor(context, R.color.text_color, viewHolder.contentView);
                }
                try {
                    JSONObject jsonObject = new JSONObject(credit_msg);
                    String number = jsonObject.getString("number");
                    String sku = jsonObject.getString("sku");
                    // Every "+1" is removed before US formatting and "+1 " is put back in front,
                    // so "+12125551234" becomes "+1 " followed by 2125551234 in US format.
                    String newNumber = PhoneNumberUtils.formatNumber(number.replace("+1",""), "US");
                    newNumber = "+1 " + newNumber;
                    // An SKU missing from receiveSkus gives -1 and no description.
                    int skuIndex = receiveSkus.indexOf(sku);
                    if (skuIndex == 0) {
                        content = "Subscribe " + newNumber + " weekly";
                    } else if (skuIndex == 1){
                        content = "Subscribe " + newNumber + " monthly";
                    } else if (skuIndex == 2){
                        content = "Subscribe " + newNumber + " yearly";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Unknown types fall back to the sign of cost: zero or more reads as added
                // credits, negative as a refund.
                if (Integer.parseInt(cost) >= 0) {
                    content = "Credits added";
                }else {
                    content = "Order refunded";
                }
            }
            viewHolder.contentView.setText(content);
            // The "hour" value is shown exactly as stored in the map.
            if (time != null) {
                viewHolder.timeView.setText(time);
            } else {
                viewHolder.timeView.setText("");
            }
        }else {
            // Day mode keeps the title color from the layout; only night mode overrides it.
            if (nightMode == 1) {
                IntentFactory.setTextColor(context, R.color.text_color_night, viewHolder.titleView);
            }
            String title = IntentFactory.getMapString(map, "title", new StringBuilder(), "");
            viewHolder.titleView.setTypeface(robotoMedium);
            viewHolder.titleView.setText(title);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView creditView;
        public TextView contentView;
        public RelativeLayout parentLayout;
    }
}
