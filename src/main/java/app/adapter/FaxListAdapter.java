/*
 * Binds one flat list of RequestParams rows to a RecyclerView. Each row's count field picks one of
 * four layouts: a section title (-1), a folder row (0), a document row (1), or, for any other
 * value, a footer. setItems and setSelectedIds replace the adapter's own copies of the data, and
 * setItems also reloads the stored PDF passcode that decides whether encoded documents are drawn
 * locked. onBindViewHolder reads each row's params map, formats counts, numbers, dates and
 * reminders, picks a flag from the paired country code and flag arrays, and shows edit mode and
 * selection by position.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.RoundImageView;
import app.model.RequestParams;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FaxListAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public ArrayList<RequestParams> items;
    /**
     * Adapter positions, boxed as Long, of the checked rows; rows are matched by their position in
     * items, not by any value in their params.
     */
    public ArrayList<Long> selectedIds;
    public Typeface typeface;
    /**
     * countryCodes and countryFlags are read in step: the index of a code in countryCodes is the
     * index of its flag in countryFlags.
     */
    public List<String> countryCodes;
    public TypedArray countryFlags;
    public Context context;
    /**
     * When true, bind shows the checkbox on folder and document rows; titles and footers are
     * unaffected.
     */
    public Boolean editMode = false;
    /**
     * A value of 1 selects the night layout and night colors; any other value keeps the default
     * look.
     */
    public int themeMode = 0;
    public OnItemClickListener itemClickListener;
    public OnItemCheckListener itemCheckListener;
    public OnItemMoveListener itemMoveListener;
    public SharedPreferences preferences;
    /**
     * Refreshed by setItems, and null when none is stored; encoded documents are drawn locked only
     * while this is non-empty.
     */
    public String passcode;

    public FaxListAdapter(Context context, int themeMode) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedIds = new ArrayList<>();
        this.context = context;

        // Loaded once here and reused for titles, folder names, numbers and action labels on every
        // bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.themeMode = themeMode;
        preferences = context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);

        String[] codes = context.getResources().getStringArray(R.array.country_codes);
        countryCodes = Arrays.asList(codes);
        // Kept open for the adapter's lifetime and queried with getResourceId on each document
        // bind.
        countryFlags = context.getResources().obtainTypedArray(R.array.country_flags);
    }

    @Override
    public final int getItemViewType(int pos) {
        // The row's count field doubles as the view type, so the same value drives both the layout
        // chosen in onCreateViewHolder and the branch taken in onBindViewHolder.
        return items.get(pos).count;
    }

    public final void setItems(ArrayList<RequestParams> items) {
        // Copies into the adapter's own list, so later changes to the caller's list show only
        // after another setItems call; no change notification is sent from here.
        this.items.clear();
        this.items.addAll(items);

        // Re-read on every refresh, so a passcode stored or cleared elsewhere takes effect at the
        // next list load.
        passcode = preferences.getString("pdf_passcode", null);
    }

    public final void setSelectedIds(ArrayList<Long> selectedIds) {
        // Same copy-in behaviour as setItems, without touching the passcode.
        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        View view;
        // Each root view is tagged with its type before the holder is built, because
        // ItemViewHolder reads that tag to decide which child views to look up.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.folder_list_child, null);
            view.setTag(0);
            holder = new ItemViewHolder(view);
        } else if (viewType == 1) {
            if (themeMode == 1) {
                view = inflater.inflate(R.layout.send_document_child_layout_night, null);
            } else {
                view = inflater.inflate(R.layout.send_document_child_layout, null);
            }
            view.setTag(1);
            holder = new ItemViewHolder(view);
        } else if (viewType == -1) {
            view = inflater.inflate(R.layout.title_layout, null);
            view.setTag(-1);
            holder = new ItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.foot_view, null);
            view.setTag(2);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder_;
        // Types other than -1, 0 and 1 bind nothing, so the footer keeps its inflated state.
        int type = getItemViewType(position);
        RequestParams item = items.get(position);

        String number;
        String fl;
        if (type == -1) {
            viewHolder.titleText.setTypeface(typeface);
            viewHolder.titleText.setText(item.name);
            // Colors are set only for night mode; day mode relies on the layout's own colors.
            if (themeMode == 1) {
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_gray_night));
                viewHolder.parentRelative.setBackgroundColor(context.getResources().getColor(R.color.dark_theme_bg));
            }
        }

        if (type == 0) {
            if (themeMode == 1) {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.text_gray_night));
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.text_color_night));
                viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_night));
                viewHolder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.actionbar_bg_night));
            }

            Map<String, Object> param = item.params;
            // faxCount is turned into text and then parsed, so it may be stored as either a number
            // or a string. For example, 1 shows "1 " plus the singular doc string, 3 shows "3 "
            // plus the plural string, and 0 or below hides the line.
            int count = Integer.parseInt(param.get("faxCount") + "");
            String folderName = param.get("folderName") + "";
            viewHolder.nameText.setText(folderName);
            viewHolder.nameText.setTypeface(typeface);
            if (count <= 0) {
                viewHolder.timeText.setVisibility(View.GONE);
            } else {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                if (count == 1) {
                    viewHolder.timeText.setText(count + " " + context.getResources().getString(R.string.doc));
                } else {
                    viewHolder.timeText.setText(count + " " + context.getResources().getString(R.string.docs));
                }
            }

            if (editMode) {
                viewHolder.folderCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.folderCheck.setVisibility(View.GONE);
            }
            // The row's position is boxed to Long to match selectedIds. The tag mirrors the
            // drawable, so the checked state can be read back from the view itself.
            if (selectedIds.contains(Long.parseLong("" + position))) {
                viewHolder.folderCheck.setImageDrawable(context.getResources().getDrawable(2131231479));
                viewHolder.folderCheck.setTag("checked");
            } else {
                viewHolder.folderCheck.setImageDrawable(context.getResources().getDrawable(2131231667));
                viewHolder.folderCheck.setTag("unchecked");
            }

            // The bound position is stored on the clickable view, and fresh listeners get this
            // adapter and holder on every bind, so a recycled holder never keeps an earlier row's
            // handlers.
            viewHolder.folderContent.setTag(position);
            viewHolder.folderContent.setOnLongClickListener(new CheckLongClickListener(this, viewHolder));
            viewHolder.folderContent.setOnClickListener(new ItemClickListener(this, viewHolder));
        } else if (type == 1) {

            Map<String, Object> document_data = item.params;
            // A missing recipient and the literal text "null" both become an empty name, which the
            // status branch below treats as no name.
            if (document_data.get("recipient") == null || document_data.get("recipient").equals("null")) {
                number = "";
            } else {
                number = document_data.get("recipient").toString();
            }
            String area_code_string;
            String fax_number_string;
            String status;
            String send_time;
            int isEncode = 0;
            int select_value_int = 1;
            if (document_data.get("areaCode") == null) {
                area_code_string = "";
            } else {
                area_code_string = document_data.get("areaCode").toString();
            }
            if (document_data.get("number") == null) {
                fax_number_string = "";
            } else {
                fax_number_string = document_data.get("number").toString();
            }
            if (document_data.get("status") == null) {
                status = "";
            } else {
                status = document_data.get("status").toString();
            }
            if (document_data.get("date") == null) {
                send_time = "";
            } else {
                send_time = document_data.get("date").toString();
            }
            // isEncode defaults to 0 when absent; only 1, together with a stored passcode, draws
            // the lock.
            if (document_data.get("isEncode") != null) {
                isEncode = Integer.parseInt(document_data.get("isEncode") + "");
            }

            // A reminder needs a non-empty remindTime. When it is above 0, send_time is replaced
            // by its compact form before the date line is built. The message reads "Schedule send"
            // for remindType 1 and "Remind send" for any other type, including a missing one that
            // defaults to 0.
            if (document_data.get("remindTime") != null && !TextUtils.isEmpty("" + document_data.get("remindTime"))) {
                long remindTime = Long.parseLong("" + document_data.get("remindTime"));
                int remindType = document_data.get("remindType") == null ? 0 : Integer.parseInt(""+document_data.get("remindType"));
                if (remindTime > 0) {
                    send_time = AppUtils.formatTimestampCompact(remindTime);
                    if (remindType == 1) {
                        viewHolder.errorText.setVisibility(View.VISIBLE);
                        viewHolder.errorText.setTextColor(context.getResources().getColor(R.color.remind_msg_text));
                        viewHolder.errorText.setText("Schedule send at " + AppUtils.formatMonthDayTime(remindTime));
                    } else {
                        viewHolder.errorText.setVisibility(View.VISIBLE);
                        viewHolder.errorText.setTextColor(context.getResources().getColor(R.color.remind_msg_text));
                        viewHolder.errorText.setText("Remind send at " + AppUtils.formatMonthDayTime(remindTime));
                    }
                } else {
                    // Each branch sets the message line's visibility explicitly, so a recycled
                    // holder does not keep another row's reminder.
                    viewHolder.errorText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.errorText.setVisibility(View.GONE);
            }

            // Locked documents show the lock background and hide the page count instead of loading
            // a thumbnail.
            if (isEncode == 1 && !TextUtils.isEmpty(passcode)) {
                viewHolder.lockImage.setVisibility(View.VISIBLE);
                viewHolder.pdfImage.setImageDrawable(null);
                viewHolder.pdfImage.setBackground(context.getResources().getDrawable(R.drawable.lock_pdf_bg));
                viewHolder.pageText.setVisibility(View.GONE);
            } else {
                viewHolder.pageText.setVisibility(View.VISIBLE);
                viewHolder.lockImage.setVisibility(View.GONE);
                // Background and image are both cleared first, so a row without a thumbnail file
                // never keeps another row's lock or picture.
                viewHolder.pdfImage.setBackground(null);
                viewHolder.pdfImage.setImageDrawable(null);
                // The thumbnail is loaded during bind only when its path exists on disk; otherwise
                // the image stays empty.
                if (document_data.get("thumbnail") != null) {
                    String imagePath = document_data.get("thumbnail").toString();
                    File img = new File(imagePath);
                    if (img.exists()) {
                        Uri uri = Uri.fromFile(img);
                        Bitmap bitmap = AppUtils.loadBitmap(uri, context);
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        viewHolder.pdfImage.setImageDrawable(drawable);
                    }
                }
            }

            viewHolder.faxNumText.setTypeface(typeface);
            // Status "0" rows show a share action and a sender taken from "phone", with the date
            // parsed as UTC. Every other status shows the recipient and fax number, with the date
            // parsed by parseTimestamp.
            if (status.equals("0")) {
                viewHolder.sendText.setText(context.getResources().getString(R.string.share));
                String sender = document_data.get("phone") + "";
                String countryCode = AppUtils.matchCountryCodePrefix(sender, countryCodes);
                if (countryCode != null) {
                    // For a matched code "44" and sender "+44123456", removing "+" gives
                    // "44123456". replaceFirst then drops the first "44" to leave "123456", which
                    // is formatted with US rules and shown after "+44 ".
                    sender = sender.replace("+", "");
                    sender = "+" + countryCode + " " + PhoneNumberUtils.formatNumber(sender.replaceFirst(countryCode, ""), "US");
                    int flagIndex;
                    // Code 1 is shared by several regions, so the flag follows the device region
                    if (countryCode.equals("1")) {
                        // For code 1 the flag index comes from the device country instead of
                        // indexOf: one fixed index for PT, one for CA, and one for every other
                        // country.
                        String countryName = AppUtils.getDefaultCountry();
                        if (countryName.equals("PT")) {
                            flagIndex = 148;
                        } else if (countryName.equals("CA")) {
                            flagIndex = 30;
                        } else {
                            flagIndex = 195;
                        }
                    } else {
                        flagIndex = countryCodes.indexOf(countryCode);
                    }

                    // indexOf gives -1 for a code that is not in the list. The flag is then made
                    // INVISIBLE rather than GONE, so the row keeps its space.
                    if (flagIndex >= 0) {
                        viewHolder.flagImage.setVisibility(View.VISIBLE);
                        // The second argument is the value getResourceId returns when the entry at
                        // flagIndex holds no resource.
                        viewHolder.flagImage.setImageResource(countryFlags.getResourceId(flagIndex, 195));
                    } else {
                        viewHolder.flagImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.flagImage.setVisibility(View.INVISIBLE);
                }
                String fromString = context.getResources().getString(R.string.from) + " " + sender;
                viewHolder.faxNumText.setText(fromString);
                viewHolder.dateText.setText(AppUtils.formatMonthDayYearTime(AppUtils.parseUtcTimestamp(send_time)));

                // isClear defaults to 1, so the unread dot appears only when isClear is present
                // and differs from 1.
                if (document_data.get("isClear") != null) {
                    select_value_int = Integer.parseInt(document_data.get("isClear") + "");
                }

                if (select_value_int == 1) {
                    viewHolder.unreadDot.setVisibility(View.GONE);
                } else {
                    viewHolder.unreadDot.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.unreadDot.setVisibility(View.GONE);
                // Only status "4" sets these two action labels; for other statuses this bind
                // leaves them as they were.
                if (status.equals("4")) {
                    viewHolder.deleteText.setText(context.getResources().getString(R.string.confirmation));
                    viewHolder.deleteText.setTextColor(context.getResources().getColor(R.color.edit_text_color));
                    viewHolder.sendText.setText(context.getResources().getString(R.string.resend));
                }
                int flagIndex;
                // With a name, the text reads, for example, "Office +1 5551234"; without one it is
                // just "+1 5551234". A missing area code or number becomes an empty string.
                if (!TextUtils.isEmpty(number) && !"null".equals(number)) {
                    fl = number + " +" + area_code_string + " " + fax_number_string;
                    viewHolder.faxNumText.setText(fl);
                } else {
                    viewHolder.faxNumText.setText("+" + area_code_string + " " + fax_number_string);
                }

                viewHolder.dateText.setText(AppUtils.formatMonthDayYearTime(AppUtils.parseTimestamp(send_time)));

                // Code 1 is shared by several regions, so the flag follows the device region
                if (area_code_string.equals("1")) {
                    String countryName = AppUtils.getDefaultCountry();
                    if (countryName.equals("PT")) {
                        flagIndex = 148;
                    } else if (countryName.equals("CA")) {
                        flagIndex = 30;
                    } else {
                        flagIndex = 195;
                    }
                } else {
                    flagIndex = countryCodes.indexOf(area_code_string);
                }

                if (flagIndex >= 0) {
                    viewHolder.flagImage.setVisibility(View.VISIBLE);
                    viewHolder.flagImage.setImageResource(countryFlags.getResourceId(flagIndex, 195));
                } else {
                    viewHolder.flagImage.setVisibility(View.INVISIBLE);
                }
            }

            // pages is parsed from its text form, so it must be present and numeric; a value of 3
            // shows "3P".
            int pageCount = Integer.parseInt(""+document_data.get("pages"));
            viewHolder.pageText.setText(pageCount + "P");

            viewHolder.sendText.setTypeface(typeface);
            viewHolder.deleteText.setTypeface(typeface);

            if (editMode) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImage.setVisibility(View.GONE);
            }
            if (selectedIds.contains(Long.parseLong("" + position))) {
                viewHolder.checkImage.setImageDrawable(context.getResources().getDrawable(2131231479));
                viewHolder.checkImage.setTag("checked");
            } else {
                viewHolder.checkImage.setImageDrawable(context.getResources().getDrawable(2131231667));
                viewHolder.checkImage.setTag("unchecked");
            }
            // The loading bar is always hidden once a document row is bound.
            viewHolder.loadingBar.setVisibility(View.GONE);

            // As with folders, the position goes on the view and new listeners replace those from
            // any earlier row, including the two action labels.
            viewHolder.contentView.setTag(position);
            viewHolder.contentView.setOnLongClickListener(new GridLongClickListener(this, viewHolder));
            viewHolder.contentView.setOnClickListener(new GridClickListener(this, viewHolder));
            viewHolder.deleteText.setOnClickListener(new ActionZeroClickListener(this, viewHolder));
            viewHolder.sendText.setOnClickListener(new ActionOneClickListener(this, viewHolder));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Holds child views for one of the four layouts. Only the fields for the layout named by the
     * root's tag are set and the rest stay null, so bind may touch only the fields of its own
     * type.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout folderContent;
        public ImageView folderCheck, lockImage;
        public TextView nameText, timeText, titleText, faxNumText, sendText, deleteText,
                pageText, dateText, errorText;
        public RelativeLayout contentView, parentRelative;
        public RoundImageView pdfImage;
        public ImageView checkImage, flagImage;
        public ProgressBar loadingBar;
        public LinearLayout parentLayout;
        public View divider, unreadDot;

        public ItemViewHolder(View convertView) {
            super(convertView);
            // getTag returns the boxed Integer set in onCreateViewHolder, so equals(0) compares
            // Integer values; tag 2 matches no branch.
            if (convertView.getTag().equals(0)) {
                timeText = (TextView) convertView.findViewById(R.id.time_tv);
                nameText = (TextView) convertView.findViewById(R.id.name_tv);
                folderCheck = (ImageView) convertView.findViewById(R.id.check_iv);
                folderContent = (LinearLayout) convertView.findViewById(R.id.parent);
                divider = convertView.findViewById(R.id.line);
                // folderContent and parentLayout are the same view: one takes the clicks and the
                // other takes the night background.
                parentLayout = (LinearLayout) convertView.findViewById(R.id.parent);
            } else if (convertView.getTag().equals(1)) {
                contentView = (RelativeLayout) convertView.findViewById(R.id.content_view);
                parentRelative = (RelativeLayout) convertView.findViewById(R.id.parent);
                checkImage = (ImageView) convertView.findViewById(R.id.check_iv);
                pageText = (TextView) convertView.findViewById(R.id.page_tv);
                pdfImage = (RoundImageView) convertView.findViewById(R.id.pdf_img);
                faxNumText = (TextView) convertView.findViewById(R.id.fax_num_tv);
                dateText = (TextView) convertView.findViewById(R.id.date_tv);
                sendText = (TextView) convertView.findViewById(R.id.send_tv);
                deleteText = (TextView) convertView.findViewById(R.id.delete_tv);
                loadingBar = (ProgressBar) convertView.findViewById(R.id.img_pro);
                RelativeLayout actionLayout = (RelativeLayout) convertView.findViewById(R.id.action_rl);
                flagImage = (ImageView) convertView.findViewById(R.id.flag_iv);
                lockImage = (ImageView) convertView.findViewById(R.id.lock_iv);
                errorText = (TextView) convertView.findViewById(R.id.error_msg_tv);
                unreadDot = convertView.findViewById(R.id.read_point);
            } else if (convertView.getTag().equals(-1)) {
                titleText = (TextView)convertView.findViewById(R.id.title);
                parentRelative = (RelativeLayout) convertView.findViewById(R.id.parent_rl);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public interface OnItemMoveListener {
        void onItemMove(int fp, int tp);
    }

    public interface OnItemCheckListener {
        void onItemCheck(long pos, boolean position);
    }
}
