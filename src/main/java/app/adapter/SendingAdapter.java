/*
 * Binds fax entries to RecyclerView cards that show who a fax is to or from, when, and its state.
 * Each entry is a Map keyed by strings such as status, date, number, areaCode, recipient,
 * thumbnail and fromNumber. The status value picks the look: "1" gives an animated sending card
 * with a thumbnail, "4" a sent card with an okay button, and "0" a received card with an open
 * button. Callers fill items through setItems and set width before binding, because each card's
 * width is derived from it. The layout variant follows the screen aspect ratio read once in the
 * constructor, and the colours follow nightMode.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.appxy.tinyfax.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public final class SendingAdapter extends RecyclerView.Adapter<SendingAdapter.SendingViewHolder> {
    /**
     * Row width in pixels. onBindViewHolder subtracts margins from it, so it stays 0 until a
     * caller sets it.
     */
    public int width;
    /**
     * The adapter's own list; setItems copies entries into it rather than keeping the caller's
     * list.
     */
    public ArrayList<Map<String, Object>> items;
    public Typeface typeface;
    public SendingCallback callback;
    public double screenRatio;
    public Activity activity;
    /**
     * 0 selects the day backgrounds and text colour; any other value selects the night ones.
     */
    public int nightMode = 0;

    public SendingAdapter(Activity activity, int nightMode) {
        super();
        this.activity = activity;
        screenRatio = AppUtils.getScreenAspectRatio(activity);
        items = new ArrayList<>();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.nightMode = nightMode;
    }

    /**
     * Replaces the contents without notifying the RecyclerView, so the caller has to call a notify
     * method for the change to appear.
     */
    public void setItems(ArrayList<Map<String, Object>> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public SendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View sendingView;
        if (screenRatio < 1.85) {// taller screens get the ratio-2 layout
            // Inflated with no parent, so the layout_ attributes on the XML root are not applied
            // here.
            sendingView = LayoutInflater.from(activity).inflate(R.layout.sending_list_child, null);
        } else {
            sendingView = LayoutInflater.from(activity).inflate(R.layout.sending_list_child_ratio_2, null);
        }
        return new SendingViewHolder(sendingView);
    }

    @Override
    public void onBindViewHolder(@NonNull SendingViewHolder holder, int position) {
        // A single card keeps most of the width (16dp taken off) while several cards give up 64dp;
        // e.g. width 1080 px at 3x density gives 1032 px for one card and 888 px for several.
        int size = getItemCount();
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.parent_ll.getLayoutParams();
        // The card's height, read before any change, becomes the base for the image area's width.
        int pdfImageWidth = layout.height;
        if (size == 1) {
            layout.width = width - AppUtils.dpToPx(activity, 16.0F);
        } else {
            layout.width = width - AppUtils.dpToPx(activity, 64.0F);
        }
        holder.parent_ll.setLayoutParams(layout);
        RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) holder.right_img_rl.getLayoutParams();
        // Dividing by 1.414, about the square root of two, makes the image area taller than it is
        // wide; e.g. a height of 400 px gives a width of 282 px after truncation.
        left.width = (int) (pdfImageWidth / 1.414);
        holder.right_img_rl.setLayoutParams(left);

        holder.name_tv.setTypeface(typeface);
        if (nightMode == 0) {
            holder.send_card.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_bg));
            holder.send_okay_ll.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_bg));
            holder.name_tv.setTextColor(activity.getResources().getColor(R.color.text_color));
        } else {
            holder.send_card.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_bg_night));
            holder.send_okay_ll.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_bg_night));
            holder.name_tv.setTextColor(activity.getResources().getColor(R.color.text_color_night));
        }

        Map<String, Object> map = items.get(position);
        if (map != null) {
            // Values are turned into strings by concatenation, so a missing key yields the text
            // "null" instead of throwing; a missing status therefore matches none of the branches
            // below.
            String date = "" + map.get("date");
            holder.send_action_tv.setTypeface(typeface);
            final String status = "" + map.get("status");
            // Any status other than "0" shows the recipient and number and parses date as a plain
            // timestamp. Status "0" parses it as UTC and gets its name text in its own branch
            // below.
            if (!status.equals("0")) {
                String number = "";
                if (map.get("number") != null) {
                    number = "" + map.get("number");
                }
                String areaCode = "";
                if (map.get("areaCode") != null) {
                    areaCode = "" + map.get("areaCode");
                }
                if (areaCode != null) {
                    // Prefixes a plus sign and the area code, e.g. areaCode 44 and number 123 give
                    // "+44 123".
                    number = "+" + areaCode + " " + number;
                }
                // The recipient is shown only when it is present, non-empty and not the literal
                // text "null"; otherwise only the number is shown.
                if (map.get("recipient") != null && !TextUtils.isEmpty("" + map.get("recipient")) && !"null".equals(map.get("recipient"))) {
                    String name = "" + map.get("recipient");
                    holder.name_tv.setText(name + " " + number);
                } else {
                    holder.name_tv.setText(number);
                }
                holder.date_tv.setText(AppUtils.formatMonthDayYearTime(AppUtils.parseTimestamp(date)));
                // Hides the okay row for outgoing entries; the "4" branch below shows it again.
                holder.send_okay_ll.setVisibility(View.GONE);
            } else {
                holder.date_tv.setText(AppUtils.formatMonthDayYearTime(AppUtils.parseUtcTimestamp(date)));
            }
            holder.info_ll.setVisibility(View.VISIBLE);

            if (status.equals("1")) {
                holder.send_action_tv.setText(activity.getResources().getString(R.string.sending));
                holder.send_action_tv.setTextColor(activity.getResources().getColor(R.color.edit_text_color));
                holder.sending_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.queue_incoming));
                holder.right_img_rl.setVisibility(View.VISIBLE);
                holder.send_okay_ll.setVisibility(View.GONE);
                holder.sending_fg_iv.setVisibility(View.VISIBLE);
                // Slides the foreground image horizontally from one of its own widths to the left
                // to one width to the right, restarting each time, for as long as the row shows a
                // sending entry; fillAfter keeps the last frame applied.
                AnimationSet animation = new AnimationSet(true);
                TranslateAnimation translateDown = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                translateDown.setDuration(1200); // one pass every 1.2 seconds
                translateDown.setRepeatMode(Animation.RESTART);
                translateDown.setRepeatCount(Animation.INFINITE);
                animation.addAnimation(translateDown);
                animation.setFillAfter(true);
                holder.sending_fg_iv.startAnimation(animation);
                // The thumbnail is loaded only when its path names an existing file; otherwise
                // pdf_iv is left unchanged.
                if (map.get("thumbnail") != null) {
                    String thumbnail = map.get("thumbnail").toString();
                    File mFile = new File(thumbnail);
                    if (mFile.exists()) {
                        Bitmap bitmap = AppUtils.loadBitmap(Uri.fromFile(mFile), activity);
                        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                        holder.pdf_iv.setImageDrawable(drawable);
                    }
                }
            } else if (status.equals("4")) {
                holder.send_action_tv.setText(activity.getResources().getString(R.string.sent));
                holder.send_action_tv.setTextColor(activity.getResources().getColor(R.color.actionbar_blue));
                holder.sending_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.social_send_now));
                holder.right_img_rl.setVisibility(View.GONE);
                holder.send_okay_ll.setVisibility(View.VISIBLE);
                // Stops any sweep that a recycled holder may still be running from an earlier
                // sending row before the view is hidden.
                holder.sending_fg_iv.clearAnimation();
                holder.sending_fg_iv.setVisibility(View.GONE);
                holder.send_btn.setText(activity.getResources().getString(R.string.okey));
                holder.send_btn.setTextColor(activity.getResources().getColor(R.color.text_color));

            } else if (status.equals("0")) {
                String fromNumber = "" + map.get("fromNumber");
                holder.send_action_tv.setText(activity.getResources().getString(R.string.received));
                holder.send_action_tv.setTextColor(activity.getResources().getColor(R.color.actionbar_green));
                // Replaces the name text with the from label followed by the sender number.
                holder.name_tv.setText(activity.getResources().getString(R.string._from) + " " + fromNumber);
                holder.sending_iv.setImageResource(R.drawable.pic_icon);

                holder.right_img_rl.setVisibility(View.GONE);
                holder.send_okay_ll.setVisibility(View.VISIBLE);
                holder.sending_fg_iv.clearAnimation();
                holder.sending_fg_iv.setVisibility(View.GONE);
                holder.send_btn.setText(activity.getResources().getString(R.string.open));
            }

            // Tags the okay row with the status string and attaches a new DeleteClickListener
            // built from this adapter, the holder and the bound position. The card is given no
            // click handler, which clears any handler left from a recycled use.
            holder.send_okay_ll.setTag(status);
            holder.send_okay_ll.setOnClickListener(new DeleteClickListener(this, holder, position));
            holder.send_card.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public interface SendingCallback {

    }

    /**
     * Looks up the card's child views once per inflated layout, so both layout variants must
     * contain every id used here.
     */
    public final class SendingViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parent_ll;
        public RelativeLayout send_card;
        public ImageView sending_iv;
        public ImageView pdf_iv;
        public TextView name_tv;
        public TextView date_tv;
        public TextView send_action_tv;
        public LinearLayout info_ll;
        public ImageView sending_fg_iv;
        public LinearLayout send_okay_ll;
        public RelativeLayout right_img_rl;
        public TextView send_btn;

        public SendingViewHolder(@NonNull View itemView) {
            super(itemView);
            parent_ll = itemView.findViewById(R.id.parent_rl);
            send_card = itemView.findViewById(R.id.send_card);
            sending_iv = itemView.findViewById(R.id.sending_iv);
            sending_fg_iv = itemView.findViewById(R.id.sending_fg_iv);
            pdf_iv = itemView.findViewById(R.id.pdf_iv);
            info_ll = itemView.findViewById(R.id.infor_ll);
            send_okay_ll = itemView.findViewById(R.id.send_okay);
            send_action_tv = itemView.findViewById(R.id.send_action_tv);  //显示status
            name_tv = itemView.findViewById(R.id.name_tv);  //显示number
            date_tv = itemView.findViewById(R.id.date_tv);  //显示date
            right_img_rl = itemView.findViewById(R.id.right_img);
            send_btn = itemView.findViewById(R.id.send_btn);
        }
    }
}
