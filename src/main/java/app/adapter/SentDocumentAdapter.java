/*
 * Feeds a RecyclerView from a list of string-keyed maps, where each map is either a section title
 * (itemType -1) or a fax document row (itemType 1). setItems replaces the list and rereads the
 * stored PDF passcode, and setCheckedIds replaces the selection. onBindViewHolder then reads each
 * row's status, number, date, thumbnail and flag keys to fill the row. onCreateViewHolder tags
 * each inflated view with its type so ItemViewHolder knows which child views to look up. Taps,
 * long presses and the two row buttons get listener objects built from this adapter and the row's
 * holder.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class SentDocumentAdapter extends RecyclerView.Adapter {

    /**
     * When true, taps toggle row selection instead of opening the item. The list's checkListener
     * sets it once a long press reports a row.
     */
    public Boolean checkMode = false;
    /**
     * Holds adapter positions of the selected rows, boxed as Long; the bind step converts each
     * row's position to Long and checks it here to choose the checked or unchecked icon.
     */
    public ArrayList<Long> checkedIds;

    public LayoutInflater inflater;
    /**
     * Every map needs an "itemType" key. Document rows also need "status", "date" and "pages",
     * because those are parsed or dereferenced without a null check.
     */
    public ArrayList<Map<String, Object>> items;
    /**
     * A value of 1 selects the night row layout and the night title color; any other value uses
     * the day layout. It is only assigned in the constructor.
     */
    public int themeMode = 0;

    /**
     * Loads the font, the preferences and two resource arrays once, so that binding rows does not
     * repeat this work.
     */
    public SentDocumentAdapter(Activity ac, int themeModeParam) {
        inflater = LayoutInflater.from(ac);
        items = new ArrayList<Map<String, Object>>();
        String userNumber = MyApplication.faxNumber;
        MyApplication myApplication = (MyApplication) ac.getApplicationContext();
        activity = ac;
        checkedIds = new ArrayList<>();
        typeface = Typeface.createFromAsset(ac.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.themeMode = themeModeParam;
        // The preferences are only read in setItems, to pick up the PDF passcode.
        prefs = ac.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        countryCodes = Arrays.asList(ac.getResources().getStringArray(R.array.country_codes));
        // Flags are looked up by the same index as countryCodes, so entry i of the flag array is
        // taken to belong to code i.
        countryFlags = ac.getResources().obtainTypedArray(R.array.country_flags);
    }

    public Activity activity;
    public Typeface typeface;
    /**
     * Refreshed on each setItems call; when it is non-empty, rows marked isEncode 1 show the lock
     * instead of a thumbnail.
     */
    public String pdfPasscode;
    public SharedPreferences prefs;

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach it. No change notification is sent here, so the caller must notify the RecyclerView
     * itself.
     */
    public final void setItems(ArrayList<Map<String, Object>> newItems) {
        items.clear();
        items.addAll(newItems);
        pdfPasscode = prefs.getString("pdf_passcode", null);
    }

    /**
     * Like setItems, this copies the entries and sends no notification; rows show the new
     * selection only once they are rebound.
     */
    public final void setCheckedIds(ArrayList<Long> newCheckedIds) {
        checkedIds.clear();
        checkedIds.addAll(newCheckedIds);
    }

    // 回调监听器接口
    public interface OnItemActionListener {
        void onItemAction(int position, String tag, int action);
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(Long position, Boolean isChecked);
    }

    /**
     * checkListener is called without a null check, so it must be set before rows can be long
     * pressed; without actionListener or positionListener the row's buttons and taps do nothing.
     */
    public OnItemActionListener actionListener;
    public OnCheckChangedListener checkListener;
    public OnPositionClickListener positionListener;

    public interface OnPositionClickListener {
        void onPositionClick(int position);
    }

    @Override
    public final int getItemViewType(int position) {
        // The value is joined to an empty string before parsing, so it works whether it is stored
        // as an Integer or a String; for example, Integer 1 becomes "1" and then 1. A missing key
        // becomes "null" and fails to parse.
        return Integer.parseInt(items.get(position).get("itemType") + "");

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder returns only ItemViewHolder instances.
        final ItemViewHolder views = (ItemViewHolder) holder;
        final int type = getItemViewType(position);
        Map<String, Object> valueMap = items.get(position);

        // Types other than -1 and 1 leave the holder exactly as it was.
        if (type == -1) {
            String timeStr = valueMap.get("title") + "";
            views.titleView.setText(timeStr);
            // In day mode the title keeps the text color set by its layout.
            if (themeMode == 1) {
                views.titleView.setTextColor(activity.getResources().getColor(R.color.text_gray_night));
            }
            views.titleView.setTypeface(typeface);
        } else if (type == 1) {
            // 显示进度条
            views.progressBar.setVisibility(View.VISIBLE);
            // 默认是否为编辑状态
            if (checkMode) {
                views.checkView.setVisibility(View.VISIBLE);
            } else {
                views.checkView.setVisibility(View.GONE);
            }
            // 默认选中情况（选中 / 未选中图标）
            if (checkedIds.contains(Long.parseLong(position + ""))) {
                views.checkView.setImageDrawable(activity.getResources().getDrawable(2131231479));
                views.checkView.setTag("checked");
            } else {
                views.checkView.setImageDrawable(activity.getResources().getDrawable(2131231667));
                views.checkView.setTag("unchecked");
            }
            int status = Integer.parseInt(valueMap.get("status") + "");
            String date = valueMap.get("date").toString();
            // Restores the delete button's label and colors as they were captured from the layout.
            // Without this, a recycled holder would keep the status-4 confirmation label from an
            // earlier row.
            views.deleteView.setText(views.deleteText);
            views.deleteView.setTextColor(views.deleteColors);
            if (status == 3) {
                // A reminder line appears only when remindTime is present, non-empty and greater
                // than zero. remindType must then also be present, because it is parsed here as
                // well.
                if (valueMap.containsKey("remindTime") && !TextUtils.isEmpty(valueMap.get("remindTime") + "")) {
                    long remindTime = Long.parseLong(valueMap.get("remindTime") + "");
                    int remindType = Integer.parseInt(valueMap.get("remindType") + "");


                    if (remindTime > 0) {

                        // Replaces the stored date, so the date line further down (the non-zero
                        // status branch) parses this formatted reminder time instead.
                        date = AppUtils.formatTimestampCompact(remindTime);
                        // A remindType of 1 gets the "Schedule" wording; every other value gets
                        // the "Remind" wording.
                        if (remindType == 1) {
                            views.errorView.setVisibility(View.VISIBLE);
                            views.errorView.setTextColor(activity.getResources().getColor(R.color.remind_msg_text));

                            views.errorView.setText("Schedule send at " + AppUtils.formatMonthDayTime(remindTime));
                        } else {
                            views.errorView.setVisibility(View.VISIBLE);
                            views.errorView.setTextColor(activity.getResources().getColor(R.color.remind_msg_text));
                            views.errorView.setText("Remind send at " + AppUtils.formatMonthDayTime(remindTime));
                        }
                    } else {
                        views.errorView.setVisibility(View.GONE);
                    }
                } else {
                    views.errorView.setVisibility(View.GONE);
                }

            } else if (status == 2) {
                views.errorView.setVisibility(View.VISIBLE);
                String error = items.get(position).get("error") + "";
                views.errorView.setText(error);
            } else {
                // Status 4 only relabels the delete button. Every status other than 2 and 3 hides
                // the message line.
                if (status == 4) {
                    views.deleteView.setText(activity.getResources().getString(R.string.confirmation));
                    views.deleteView.setTextColor(activity.getResources().getColor(R.color.edit_text_color));
                }
                views.errorView.setVisibility(View.GONE);
            }
            String recipient;
            // A literal "null" string counts as no recipient, just as a null value does.
            if (valueMap.get("recipient") == null || valueMap.get("recipient").equals("null")) {
                recipient = null;
            } else {
                recipient = valueMap.get("recipient").toString();
            }
            String number;
            if (valueMap.get("number") == null) {
                number = "";
            } else {
                number = valueMap.get("number").toString();
            }
            String areaCode;
            if (valueMap.get("areaCode") == null) {
                areaCode = "";
            } else {
                areaCode = valueMap.get("areaCode").toString();
            }
            views.faxNumberView.setTypeface(typeface);
            // 对传真号码处理
            if (status == 0) {
                String faxNum = valueMap.get("phone") + "";
                // 国旗国家ID
                int countryId = -1;
                // 匹配国家编码
                String countryCode = AppUtils.matchCountryCodePrefix(faxNum, countryCodes);
                if (countryCode != null) {
                    // Removes the plus sign, then removes the first occurrence of the code and
                    // formats the rest. For example, with "+441234567890" and a match of "44", the
                    // result is "+44 " followed by formatNumber("1234567890", "US").
                    faxNum = faxNum.replace("+", "");
                    faxNum = "+" + countryCode + " " + PhoneNumberUtils.formatNumber(faxNum.replaceFirst(countryCode, ""), "US");
                    // Code 1 maps to more than one flag, so the default country picks one of three
                    // fixed flag indices.
                    if (countryCode.equals("1")) {
                        String country = AppUtils.getDefaultCountry();
                        if (country.equals("PT")) {
                            countryId = 148;
                        } else if (country.equals("CA")) {
                            countryId = 30;
                        } else {
                            countryId = 195;
                        }
                    } else {
                        // indexOf returns -1 for a code that is not in the list, which hides the
                        // flag below.
                        countryId = countryCodes.indexOf(countryCode);
                    }
                }
                if (countryId >= 0) {
                    views.flagView.setVisibility(View.VISIBLE);
                    // 195 is the fallback index used when that array entry is not a resource.
                    views.flagView.setImageResource(countryFlags.getResourceId(countryId, 195));
                } else {
                    // INVISIBLE rather than GONE keeps the flag's space, so the number text does
                    // not shift.
                    views.flagView.setVisibility(View.INVISIBLE);
                }
                views.faxNumberView.setText(activity.getResources().getString(R.string._from) + " " + faxNum);
                views.sendView.setText(activity.getResources().getString(R.string.share));
                // Dates on status 0 rows are parsed as UTC. Other rows use parseTimestamp.
                views.dateView.setText(AppUtils.formatMonthDayYearTime(AppUtils.parseUtcTimestamp(date)));
                // Defaults to 1 when the key is missing, so the dot only shows for a stored value
                // other than 1.
                int isClear = 1;
                if (valueMap.get("isClear") != null) {
                    isClear = Integer.parseInt(valueMap.get("isClear") + "");
                }
                if (isClear == 1) {
                    views.readPointView.setVisibility(View.GONE);
                } else {
                    views.readPointView.setVisibility(View.VISIBLE);
                }
            } else {
                // Status 2 and 4 rows offer resend. Every other non-zero status offers send.
                if (status == 2 || status == 4) {
                    views.sendView.setText(activity.getResources().getString(R.string.resend));
                } else {
                    views.sendView.setText(activity.getResources().getString(R.string.send));
                }
                // 国旗国家ID
                int countryId = -1;
                // 匹配国家编码
                if (areaCode.equals("1")) {
                    String country = AppUtils.getDefaultCountry();
                    if (country.equals("PT")) {
                        countryId = 148;
                    } else if (country.equals("CA")) {
                        countryId = 30;
                    } else {
                        countryId = 195;
                    }
                } else {
                    countryId = countryCodes.indexOf(areaCode);

                }
                if (countryId >= 0) {
                    views.flagView.setVisibility(View.VISIBLE);
                    views.flagView.setImageResource(countryFlags.getResourceId(countryId, 195));
                } else {
                    views.flagView.setVisibility(View.INVISIBLE);
                }
                // Prefixes "+", the area code and a space. For example, area code "1" with number
                // N gives "+1 " followed by formatNumber(N, "US").
                number = "+" + areaCode + " " + PhoneNumberUtils.formatNumber(number, "US");
                Log.e("adapter recipient", recipient + "  " + status);
                // When a recipient exists, the name is shown before the formatted number.
                if (!TextUtils.isEmpty(recipient) && !"null".equals(recipient)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(recipient).append(" ").append(number);
                    views.faxNumberView.setText(stringBuilder.toString());
                } else {
                    views.faxNumberView.setText(number);
                }
                views.dateView.setText(AppUtils.formatMonthDayYearTime(AppUtils.parseTimestamp(date)));

            }
            // Defaults to 0 when the key is missing, so rows without the key always show their
            // thumbnail.
            int isEncode = 0;
            if (valueMap.get("isEncode") != null) {
                isEncode = Integer.parseInt(valueMap.get("isEncode") + "");
            }
            // The lock appears only when both conditions hold: the row is marked as encoded and a
            // passcode is stored.
            if (isEncode == 1 && !TextUtils.isEmpty(pdfPasscode)) {
                views.lockView.setVisibility(View.VISIBLE);
                views.thumbnailView.setImageDrawable(null);
                views.thumbnailView.setBackground(activity.getResources().getDrawable(R.drawable.lock_pdf_bg));
                views.pageCountView.setVisibility(View.GONE);
            } else {
                views.pageCountView.setVisibility(View.VISIBLE);
                views.lockView.setVisibility(View.GONE);
                if (valueMap.get("thumbnail") != null) {
                    String thumbnail = valueMap.get("thumbnail").toString();
                    File file = new File(thumbnail);
                    if (file.exists()) {
                        Bitmap btp = AppUtils.loadBitmap(Uri.fromFile(file), activity);
                        // 如果是本地图片
                        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), btp);
                        views.thumbnailView.setImageDrawable(drawable);
                    } else {
                        // Clearing both the image and the background also removes a lock
                        // background left behind by a recycled row.
                        views.thumbnailView.setImageDrawable(null);
                        views.thumbnailView.setBackground(null);
                    }
                } else {
                    views.thumbnailView.setImageDrawable(null);
                    views.thumbnailView.setBackground(null);
                }
            }
            views.progressBar.setVisibility(View.GONE);
            // The page count is set even when its view is hidden; for example, 3 pages becomes
            // "3P".
            int pages = Integer.parseInt(valueMap.get("pages") + "");
            views.pageCountView.setText(pages + "P");
            views.sendView.setTypeface(typeface);
            views.deleteView.setTypeface(typeface);
            // The position is stored as the view's tag and also passed to the listeners below, so
            // it reflects the position at bind time.
            views.contentView.setTag(position);
            // New listener objects are made on every bind, each holding this adapter and the
            // current holder.
            views.contentView.setOnClickListener(new RowClickListener(this, views));
            views.contentView.setOnLongClickListener(new PageLongClickListener(this, views));

            views.deleteView.setTag(position);
            // The row position goes to the action listener with action 0 (delete) or 1 (send).
            views.deleteView.setOnClickListener(new ItemSelectClickListener(this, views, position));

            views.sendView.setTag(position);
            views.sendView.setOnClickListener(new ItemOptionClickListener(this, views, position));
        }
    }

    public TypedArray countryFlags;
    public List<String> countryCodes;


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder;
        View convertView;
        if (viewType == -1) {
            // The tag must be set before the holder is built, because ItemViewHolder reads it to
            // decide which child views to look up.
            convertView = inflater.inflate(R.layout.title_layout, null);
            convertView.setTag(-1);
            viewHolder = new ItemViewHolder(convertView);
        } else {
            View childView;
            if (themeMode == 1) {
                childView = inflater.inflate(R.layout.send_document_child_layout_night, null, false);
            } else {
                childView = inflater.inflate(R.layout.send_document_child_layout, null, false);
            }
            // Any view type other than -1 gets a document row view tagged 1, so the holder finds
            // its document fields.
            childView.setTag(1);
            viewHolder = new ItemViewHolder(childView);
        }
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        // The count covers title entries as well as document rows.
        return items.size();
    }


    /**
     * Serves both view types. Only the fields matching the view's tag are filled, and the rest
     * stay null.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {


        // 页数
        public TextView pageCountView;
        // 状态控件
        public TextView errorView;
        // 从某传真机
        public TextView faxNumberView;
        // 日期
        public TextView dateView;
        // 缩略图
        public ImageView thumbnailView;
        // 删除btn
        public TextView deleteView;
        // 发送btn
        public TextView sendView;
        // 进度条
        public ProgressBar progressBar;

        // 选择
        public ImageView checkView;
        // 整体布局
        public RelativeLayout contentView;
        public TextView titleView;
        public ImageView flagView;
        public ImageView lockView;
        public View readPointView;
        public CharSequence deleteText;
        public ColorStateList deleteColors;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The tag is compared as a boxed Integer, so the view must carry a tag set by
            // onCreateViewHolder.
            if (itemView.getTag().equals(-1)) {
                titleView = itemView.findViewById(R.id.title);
            } else if (itemView.getTag().equals(1)) {
                pageCountView = itemView.findViewById(R.id.page_tv);
                errorView = itemView.findViewById(R.id.error_msg_tv);
                faxNumberView = itemView.findViewById(R.id.fax_num_tv);
                dateView = itemView.findViewById(R.id.date_tv);
                thumbnailView = itemView.findViewById(R.id.pdf_img);
                deleteView = itemView.findViewById(R.id.delete_tv);
                // Keeps the layout's original delete label and colors, so each bind can restore
                // them after a status-4 row changed them.
                deleteText = deleteView.getText();
                deleteColors = deleteView.getTextColors();
                sendView = itemView.findViewById(R.id.send_tv);
                progressBar = itemView.findViewById(R.id.img_pro);
                checkView = itemView.findViewById(R.id.check_iv);
                contentView = itemView.findViewById(R.id.content_view);
                flagView = itemView.findViewById(R.id.flag_iv);
                lockView = itemView.findViewById(R.id.lock_iv);
                readPointView = itemView.findViewById(R.id.read_point);

            }

        }
    }
}
