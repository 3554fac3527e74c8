/*
 * Subscription screen for receiving faxes. The user picks a country and an area code from two
 * popup lists and one of three plans, then taps continue, which hands the codes and the plan's SKU
 * to the host activity. onAttach stores the host as the context, the ScanListener and the
 * UploadListener before onCreate reads preferences, the stored fax number and the subscription
 * row. Area codes come from the static DocumentConverter.pendingList cache or, when it is null,
 * from an AreaCodeLoadTask that queries Phaxio on a single-thread executor and fills the cache.
 * Billing callbacks update the plan prices, the continue button and the reapply preference.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.appxy.tinyfax.R;
import com.example.faxtest.view.AZSearchView;
import com.example.faxtest.view.SubMenuView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phaxio.Phaxio;
import com.phaxio.entities.AreaCode;
import com.phaxio.repositories.AreaCodeRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.SimpleListAdapter;
import container.AppContainer;
import app.convert.DocumentConverter;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.model.LabeledStrings;
import app.util.AppUtils;
import app.util.BillingListener;
import app.util.ScanListener;
import app.util.UploadListener;

public class ReceiveSubscribeFragment extends Fragment
        implements View.OnClickListener, BillingListener {
    public Context context;
    public PopupWindow countryPopup;
    public PopupWindow areaPopup;
    public SharedPreferences prefs;
    public SQLiteDatabase database;
    /**
     * A value of 1 gives both popups the night background; it is read from the app_theme
     * preference.
     */
    public int theme = 0;
    /**
     * Defaults used when no fax number is stored; onCreateView overwrites them from a stored
     * number.
     */
    public String countryCode = "1";
    public String areaCode = "224";
    /**
     * selectedCountryIndex indexes countryList: 0 shows usAreaLabels and 1 shows otherAreaLabels.
     * selectedAreaIndex indexes whichever of those two lists is shown.
     */
    public int selectedCountryIndex = 0;
    public int selectedAreaIndex = 0;
    public SimpleListAdapter countryAdapter;
    public SimpleListAdapter areaAdapter;
    /**
     * Every loaded LabeledStrings entry; after AreaCodeLoadTask has run, they are in order of city
     * initial.
     */
    public ArrayList<LabeledStrings> areaCodes;
    /**
     * The list the area adapter shows; onCreateView may make it the very same object as
     * usAreaLabels or otherAreaLabels.
     */
    public ArrayList<String> areaLabels;
    /** The names the area list shows, in its order (the A-Z bar jumps by their initials). */
    public List<String> sortedNames;
    public List<String> countryList;
    /**
     * The code treats index 0 as the weekly plan, 1 as monthly and 2 as yearly, matching
     * selectedPlan, the plan views and logPlanSelected.
     */
    public List<String> receiveSkus;
    public Typeface typeface;
    /**
     * Index into receiveSkus; the screen starts on the yearly plan.
     */
    public int selectedPlan = 2;
    public ScanListener subscribeNavigator;
    public TextView countryText;
    public TextView areaText;
    public RelativeLayout countrySpinner;
    public RelativeLayout areaSpinner;
    public SubMenuView weeklyPlan;
    public SubMenuView monthlyPlan;
    public SubMenuView yearlyPlan;
    public TextView continueButton;
    public TextView restoreButton;
    public ImageView cancelButton;
    public TextView privacyText;
    public TextView stateTitle;
    public TextView countryTitle;
    public FirebaseAnalytics analytics;
    public List<SkuDetails> skuDetails;
    public Phaxio phaxio;
    /**
     * Labels split by country, each formatted as name(code), e.g. "Arlington Heights, Evanston,
     * Skokie(224)".
     */
    public ArrayList<String> usAreaLabels;
    public ArrayList<String> otherAreaLabels;
    /**
     * These stay null when no fax number is stored, so in onClick any pick then counts as
     * different from the saved one.
     */
    public String savedCountryCode;
    public String savedAreaCode;
    /**
     * Set in onCreate when the weekly subscription ran out less than ten minutes ago; it makes
     * continue ask before the number changes.
     */
    public boolean pendingRenewal = false;
    public UploadListener purchaseController;
    /**
     * Single-thread executor that runs AreaCodeLoadTask off the main thread.
     */
    public ExecutorService executor;
    public String accountId;
    public String phoneNumber;

    @SuppressLint("Range")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        // context is already set here, because the fragment lifecycle runs onAttach before
        // onCreate.
        prefs = AppUtils.getAppPreferences(context);
        FaxDatabaseHelper helper = new FaxDatabaseHelper(context);
        database = helper.getWritableDatabase();
        theme = prefs.getInt("app_theme", 0);
        executor = Executors.newSingleThreadExecutor();
        areaCodes = new ArrayList<>();
        areaLabels = new ArrayList<>();
        // Index 0 is the US entry, index 1 the other country; the label lists and
        // selectedCountryIndex rely on this order.
        countryList = Arrays.asList(
                getResources().getStringArray(R.array.country_list));
        receiveSkus = Arrays.asList(
                getResources().getStringArray(R.array.receive_skus));
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        analytics = FirebaseAnalytics.getInstance(context);
        phaxio = AppContainer.getPhaxio(context);
        prefs.getString("IdentityId", "");
        usAreaLabels = new ArrayList<>();
        otherAreaLabels = new ArrayList<>();
        String identityId = prefs.getString("IdentityId", "");
        // The stored fax number for this identity; onCreateView parses the saved codes out of it.
        phoneNumber = FaxDao.getFaxNumber(database, identityId);
        Cursor cursor = FaxDao.queryUserSubscription(database, identityId);
        // Only the first row of the subscription query is read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String subId = cursor.getString(cursor.getColumnIndex("rec_subscriptionId"));
            long dueDate = cursor.getLong(cursor.getColumnIndex("rec_dueDate"));
            long curTime = System.currentTimeMillis();
            // First receive plan that expired less than ten minutes ago
            if (receiveSkus.get(0).equals(subId) && dueDate > 0 && dueDate < curTime) {
                // Example: a due date 5 minutes in the past gives 300000 ms, which is under 600000
                // ms, so pendingRenewal is set; one 15 minutes past (900000 ms) leaves it false.
                if ((curTime - dueDate) < 10 * 60 * 1000) {
                    pendingRenewal = true;
                }
            }
        }
        // Closed whether or not a row was found.
        cursor.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_recceive_fragment,
                container, false);
        countryText = view.findViewById(R.id.country_tv);
        areaText = view.findViewById(R.id.area_tv);
        countrySpinner = view.findViewById(R.id.sp_1);
        areaSpinner = view.findViewById(R.id.sp_2);
        RelativeLayout countrySp = view.findViewById(R.id.country_sp);
        RelativeLayout areaSp = view.findViewById(R.id.area_sp);
        continueButton = view.findViewById(R.id.continue_bt);
        restoreButton = view.findViewById(R.id.restore_bt);
        cancelButton = view.findViewById(R.id.cancel_iv);
        privacyText = view.findViewById(R.id.privacy_tv);
        stateTitle = view.findViewById(R.id.state_title);
        countryTitle = view.findViewById(R.id.country_title);
        weeklyPlan = view.findViewById(R.id.plan_weekly);
        monthlyPlan = view.findViewById(R.id.plan_monthly);
        yearlyPlan = view.findViewById(R.id.plan_yearly);
        continueButton.setTypeface(typeface);
        stateTitle.setTypeface(typeface);
        countryTitle.setTypeface(typeface);
        // Pulses the continue button between 98% and 102% of its size around its centre, 800 ms
        // each way.
        Animation scale = new ScaleAnimation(0.98f, 1.02f, 0.98f, 1.02f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);//动画终止时停留在最后一帧~不要回到初始状态
        scale.setRepeatCount(Animation.INFINITE);//无限循环
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration(800);
        continueButton.setAnimation(scale);
        scale.start();
        // A nonzero reapply, stored by onBillingError, relabels the button for a user who has
        // subscribed before.
        if (prefs.getBoolean("has_subscribed", false)) {
            int reapply = prefs.getInt("reapply", 0);
            if (reapply > 0) {
                continueButton.setText(context.getResources().getString(R.string.apply_fax_num));
            }
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Assumes one character before a one-digit country code: "+12240000000" gives
            // countryCode "1" and areaCode "224".
            countryCode = phoneNumber.substring(1, 2);
            areaCode = phoneNumber.substring(2, 5);
            // Kept so that, during a pending renewal, continue can compare the user's later pick
            // with the current number.
            savedCountryCode = countryCode;
            savedAreaCode = areaCode;
        }
        LayoutInflater inflater1 = getLayoutInflater();
        // The country popup reuses the area search layout with its A-Z bar hidden, and it lists
        // only countryList.
        View view1 = inflater1.inflate(R.layout.area_search_layout, null);
        AZSearchView searchBar = view1.findViewById(R.id.searchBar);
        searchBar.setVisibility(View.GONE);
        ListView listView = view1.findViewById(R.id.listview);
        countryAdapter = new SimpleListAdapter(context, theme);
        countryAdapter.items = countryList;
        listView.setAdapter(countryAdapter);
        listView.setDividerHeight(0);
        countryPopup = new PopupWindow(context);
        countryPopup.setWidth(AppUtils.dpToPx(context, 180));
        countryPopup.setHeight(AppUtils.dpToPx(context, 112));
        if (theme == 1) {
            countryPopup.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.pop_bg_night)));
        } else {
            countryPopup.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.pop_bg)));
        }
        // With a background set, a touch outside dismisses the popup, and onClick can then show it
        // again.
        countryPopup.setOutsideTouchable(true);
        countryPopup.setElevation(AppUtils.dpToPx(context, 4));
        countryPopup.setContentView(view1);
        LayoutInflater inflater2 = getLayoutInflater();
        View view2 = inflater2.inflate(R.layout.area_search_layout, null);
        AZSearchView searchBar2 = view2.findViewById(R.id.searchBar);
        ListView listView2 = view2.findViewById(R.id.listview);
        areaAdapter = new SimpleListAdapter(context, theme);
        areaAdapter.items = areaLabels;
        listView2.setAdapter(areaAdapter);
        listView2.setDividerHeight(0);
        areaPopup = new PopupWindow(context);
        areaPopup.setWidth(AppUtils.dpToPx(context, 300));
        areaPopup.setHeight(AppUtils.dpToPx(context, 392));
        if (theme == 1) {
            areaPopup.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.pop_bg_night)));
        } else {
            areaPopup.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.pop_bg)));
        }
        areaPopup.setOutsideTouchable(true);
        areaPopup.setElevation(AppUtils.dpToPx(context, 4));
        areaPopup.setContentView(view2);
        listView.setOnItemClickListener(new CountryItemClickListener(this));
        listView2.setOnItemClickListener(new CityItemClickListener(this));
        searchBar2.setOnWordsChangeListener(new SearchListener(this, listView2));
        listView2.setOnScrollListener(new AreaScrollListener(this, searchBar2));
        // No cached list yet, so one default US entry is shown while the full list loads in the
        // background. The task also fills pendingList, so later instances take the other branch.
        if (DocumentConverter.pendingList == null) {
            LabeledStrings areaCodeItem = new LabeledStrings();
            areaCodeItem.areaCode = "224";
            areaCodeItem.name = "Arlington Heights, Evanston, Skokie";
            areaCodeItem.country = "United States of America";
            areaCodes.add(areaCodeItem);
            areaLabels.add("Arlington Heights, Evanston, Skokie(224)");
            usAreaLabels.add("Arlington Heights, Evanston, Skokie(224)");
            AreaCodeLoadTask areaCodeLoadTask = new AreaCodeLoadTask();
            areaCodeLoadTask.executeOnExecutor(executor);
        } else {
            areaCodes.addAll(DocumentConverter.pendingList);
            for (LabeledStrings item : areaCodes) {
                String code = item.areaCode;
                String label = new StringBuffer().append(item.name).append("(")
                        .append(code).append(")").toString();
                if (item.country.equals("United States of America")) {
                    usAreaLabels.add(label);
                    if (areaCode.equals(code)) {
                        selectedCountryIndex = 0;
                        selectedAreaIndex = usAreaLabels.indexOf(label);
                    }
                } else {
                    otherAreaLabels.add(label);
                    if (areaCode.equals(code)) {
                        selectedCountryIndex = 1;
                        selectedAreaIndex = otherAreaLabels.indexOf(label);
                    }
                }
            }
            // Assigns the chosen list itself, not a copy, so from here on areaLabels is that same
            // object.
            if (selectedCountryIndex == 0) {
                areaLabels = usAreaLabels;
            } else {
                areaLabels = otherAreaLabels;
            }
        }
        areaAdapter.items = areaLabels;
        // This is the same object as areaLabels, so the in-place refill in onPostExecute reaches
        // it too.
        sortedNames = areaLabels;
        areaAdapter.notifyDataSetChanged();
        countryText.setText(countryList.get(selectedCountryIndex));
        // With an empty list, get(selectedAreaIndex) would throw, so the field is then left unset.
        if (areaLabels.size() > 0) {
            areaText.setText(areaLabels.get(selectedAreaIndex));
        }
        restoreButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        countrySpinner.setOnClickListener(this);
        areaSpinner.setOnClickListener(this);
        weeklyPlan.setOnClickListener(this);
        monthlyPlan.setOnClickListener(this);
        yearlyPlan.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        analytics.logEvent("enter_receivesub", null);
        return view;
    }

    /**
     * Fills the three plan views with billing prices. When both the weekly and the monthly price
     * parse, it also puts a savings badge on the monthly plan.
     */
    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
        // Matches the first unsigned decimal number in the string, e.g. 9.99 in "$9.99".
        String regEx = "[0-9]+(\\.[0-9]+)?";
        Pattern pattern = Pattern.compile(regEx);
        BigDecimal deltaA = null;
        BigDecimal deltaB = null;
        // First pass, weekly SKU only: deltaB becomes the price per day at six decimals, e.g. 2.99
        // / 7 = 0.427143.
        for (SkuDetails details : skuDetails) {
            String sku = details.getSku();
            if (receiveSkus.get(0).equals(sku)) {
                String p1 = details.getPrice();
                String s1 = AppUtils.normalizeDecimalSeparator(p1);
                String price = null;
                Matcher matcher = pattern.matcher(s1);
                if (matcher.find()) {
                    price = matcher.group();
                }
                if (!TextUtils.isEmpty(price)) {
                    String newPrice = price.replace(",", ".");
                    deltaB = new BigDecimal(newPrice).divide(new BigDecimal(7),6, BigDecimal.ROUND_HALF_UP);
                }
            }
        }
        // Second pass formats each receive SKU; any other SKU in the list is skipped.
        for (SkuDetails details : skuDetails) {
            String sku = details.getSku();
            if (!receiveSkus.contains(sku)) continue;
            String p1 = details.getPrice();
            String currency = details.getPriceCurrencyCode();
            // Only USD becomes a symbol; any other currency shows its code in front of the number.
            if ("USD".equals(currency)) {
                currency = "$";
            }
            String s1 = AppUtils.normalizeDecimalSeparator(p1);
            // When no number is found, the whole normalized string is used; cases 1 and 2 then
            // pass it to new BigDecimal, which throws NumberFormatException.
            String price = s1;
            Matcher matcher = pattern.matcher(s1);
            if (matcher.find()) {
                price = matcher.group();
            }
            switch (receiveSkus.indexOf(sku)) {
                case 0:
                    if (!TextUtils.isEmpty(p1)) {
                        String desc = currency + price + "/" +
                                getResources().getString(R.string.week_1);
                        weeklyPlan.setPrices(currency + price, desc);
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(p1)) {
                        // Monthly price per day, then per week: 9.99 / 30 = 0.333, times 7 gives
                        // 2.331, shown as 2.33. doubleValue drops trailing zeros, so 12.00 shows
                        // as 2.8.
                        deltaA = new BigDecimal(price).divide(new BigDecimal(30),
                                10, BigDecimal.ROUND_HALF_UP);
                        String desc = currency + deltaA.multiply(new BigDecimal(7))
                                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "/" +
                                getResources().getString(R.string.week_1);
                        monthlyPlan.setPrices(currency + price, desc);
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(p1)) {
                        // Yearly price converted the same way: 59.99 / 365 is about 0.1643562, and
                        // times 7 about 1.150493, shown as 1.15.
                        BigDecimal daily = new BigDecimal(price)
                                .divide(new BigDecimal(365),
                                10, BigDecimal.ROUND_HALF_DOWN);
                        String desc = currency + daily.multiply(new BigDecimal(7))
                                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "/" +
                                getResources().getString(R.string.week_1);
                        yearlyPlan.setPrices(currency + price, desc);
                    }
                    break;
            }
        }
        // The daily saving of monthly over weekly, rounded to two places before it is scaled to a
        // percentage. With deltaB 0.427143 and deltaA 0.333, 0.094143 / 0.427143 rounds to 0.22,
        // giving "SAVE 22%".
        if (deltaB != null && deltaA != null) {
            int rate = deltaB.subtract(deltaA)
                    .divide(deltaB, 2, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(100))
                    .intValue();
            monthlyPlan.setSellType("SAVE " + rate + "%");
        }
    }

    /**
     * Loads the non-toll-free area codes for country code 1 from Phaxio on the executor, caches
     * them and recomputes the label lists and the selection. onPostExecute then shows the result
     * on the main thread.
     */
    public final class AreaCodeLoadTask extends AsyncTask<String, Void, ArrayList<LabeledStrings>> {

        @Override
        protected ArrayList<LabeledStrings> doInBackground(String... strings) {
            try {
                ArrayList<LabeledStrings> itemList = new ArrayList<>();
                AreaCodeRepository repository = phaxio.publicInfo.areaCode;
                Map<String, Object> query = new HashMap<String, Object>();
                query.put("toll_free",false);
                query.put("country_code",1);
                List<AreaCode> codes = repository.list(query);
                for (AreaCode areaCode : codes) {
                    // Entries are filtered by countryCode again, so only those with code "1" are
                    // kept.
                    if (!areaCode.countryCode.equals("1")) {
                        continue;
                    }
                    LabeledStrings pair = new LabeledStrings();
                    pair.areaCode = areaCode.areaCode;
                    pair.name = areaCode.city;
                    pair.country = areaCode.country;
                    itemList.add(pair);
                }
                // Collections.sort is stable, so cities with the same initial keep the order the
                // API returned them in.
                Collections.sort(itemList, cityComparator);
                // Cached before the labels are built; later fragment instances use this list in
                // onCreateView without querying.
                DocumentConverter.pendingList = itemList;
                for (LabeledStrings item : itemList) {
                    String code = item.areaCode;
                    String label = new StringBuffer().append(item.name).append("(")
                            .append(code).append(")").toString();
                    // Entries whose country is the second entry of countryList ("Canada(+1)") go to
                    // otherAreaLabels; everything else goes to usAreaLabels. Duplicate labels are
                    // skipped.
                    if (countryList.get(1).startsWith(item.country + "(")) {
                        if (!otherAreaLabels.contains(label)) {
                            otherAreaLabels.add(label);
                        }
                        // Here areaCode is the String field again, because the AreaCode loop
                        // variable belongs to the earlier loop.
                        if (areaCode.equals(code)) {
                            selectedCountryIndex = 1;
                            selectedAreaIndex = otherAreaLabels.indexOf(label);
                        }
                    } else {
                        if (!usAreaLabels.contains(label)) {
                            usAreaLabels.add(label);
                        }
                        if (areaCode.equals(code)) {
                            selectedCountryIndex = 0;
                            selectedAreaIndex = usAreaLabels.indexOf(label);
                        }
                    }
                }
                // Replaces the single seeded default entry with the full list.
                areaCodes.clear();
                areaCodes.addAll(itemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is not used; onPostExecute reads the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<LabeledStrings> list) {
            super.onPostExecute(list);
            // The labels are copied before areaLabels is cleared, so the clear cannot empty the
            // source list, even if areaLabels is that same object.
            ArrayList<String> displayLabels = new ArrayList<>();
            if (selectedCountryIndex == 0) {
                displayLabels.addAll(usAreaLabels);
            } else {
                displayLabels.addAll(otherAreaLabels);
            }
            // Refilled in place rather than replaced, so sortedNames, which holds the same object,
            // sees the new labels.
            areaLabels.clear();
            areaLabels.addAll(displayLabels);
            areaAdapter.items = areaLabels;
            areaAdapter.notifyDataSetChanged();
            countryText.setText(countryList.get(selectedCountryIndex));
            if (displayLabels.size() > 0) {
                areaText.setText(areaLabels.get(selectedAreaIndex));
            }
        }
    }

    /**
     * Handles every click on the screen, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_1:
                if (countryPopup != null && !countryPopup.isShowing()) {
                    // Shifted 72 dp up from the usual drop-down position under the country field.
                    countryPopup.showAsDropDown(countryText, 0,
                            -AppUtils.dpToPx(context, 72));
                }
                break;
            case R.id.sp_2:
                if (areaPopup != null && !areaPopup.isShowing()) {
                    areaPopup.showAsDropDown(areaText, 0,
                            -AppUtils.dpToPx(context, 72));
                }
                break;
            case R.id.plan_weekly:
                // The three plan views act as one radio group: one is checked, and selectedPlan
                // follows it.
                selectedPlan = 0;
                weeklyPlan.setChecked(true);
                monthlyPlan.setChecked(false);
                yearlyPlan.setChecked(false);
                logPlanSelected(selectedPlan);
                break;
            case R.id.plan_monthly:
                selectedPlan = 1;
                weeklyPlan.setChecked(false);
                monthlyPlan.setChecked(true);
                yearlyPlan.setChecked(false);
                logPlanSelected(selectedPlan);
                break;
            case R.id.plan_yearly:
                selectedPlan = 2;
                weeklyPlan.setChecked(false);
                monthlyPlan.setChecked(false);
                yearlyPlan.setChecked(true);
                logPlanSelected(selectedPlan);
                break;
            case R.id.continue_bt:
                analytics.logEvent("tap_receivesub_continue", null);
                accountId = prefs.getString("account", "");
                int reapply = prefs.getInt("reapply", 0);
                // With no signed-in account, the navigator gets result 0 and the chosen SKU, and
                // no purchase starts.
                if (TextUtils.isEmpty(accountId)) {
                    subscribeNavigator.onResult(0, receiveSkus.get(selectedPlan));
                    return;
                }
                // A reapply of 0 means no billing error is stored, so the purchase goes ahead with
                // the picked codes; otherwise onStart is called instead.
                if (reapply == 0) {
                    if (pendingRenewal) {
                        // Ask whether to keep the previous number when another code was picked
                        if (!areaCode.equals(savedAreaCode) || !countryCode.equals(savedCountryCode)) {
                            // Keep previous sends the saved codes and generate new sends the
                            // current pick; both then pass the selected plan's SKU.
                            androidx.appcompat.app.AlertDialog.Builder buildNext = new androidx.appcompat.app.AlertDialog.Builder(context);
                            buildNext.setMessage(R.string.select_different_code);
                            buildNext.setPositiveButton(R.string.keep_previous,
                                    new KeepPreviousClickListener(this));
                            buildNext.setNegativeButton(R.string.generate_new,
                                    new GenerateNewClickListener(this));
                            buildNext.create().show();
                        } else {
                            // The pick matches the saved codes, so the purchase proceeds directly
                            // with true.
                            purchaseController.onFileReady(countryCode, areaCode,
                                    true);
                            purchaseController.onError(receiveSkus.get(selectedPlan));
                        }
                    } else {
                        purchaseController.onFileReady(countryCode, areaCode,
                                true);
                        purchaseController.onError(receiveSkus.get(selectedPlan));
                    }
                } else {
                    purchaseController.onStart();
                }
                break;
            case R.id.restore_bt:
                // Restore gives result 1 with no SKU when signed out, and onDone when signed in.
                accountId = prefs.getString("account", "");
                if (TextUtils.isEmpty(accountId)) {
                    subscribeNavigator.onResult(1, null);
                } else {
                    subscribeNavigator.onDone();
                }
                break;
            case R.id.cancel_iv:
                getActivity().finish();
                break;
            case R.id.privacy_tv:
                // Caught so that a device with no app able to view the page does not crash the
                // screen.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("https://policy.example/privacy-policy");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Storing the error as reapply makes the next continue tap call purchaseController.onStart
     * instead of starting a purchase; an error of 0 clears it.
     */
    @Override
    public void onBillingError(int error) {
        prefs.edit().putInt("reapply", error).apply();
        continueButton.setText(context.getResources().getString(R.string.try_again));
        continueButton.setClickable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException while attaching.
        subscribeNavigator = (ScanListener) context;
        purchaseController = (UploadListener) context;
    }

    /**
     * Goes through handler, so the button and the toast are updated on handler's looper thread
     * rather than on the caller's thread.
     */
    @Override
    public void onPurchaseError(String code) {
        Message message = new Message();
        message.what = 0;
        message.obj = code;
        handler.sendMessage(message);
    }

    /**
     * Logs tap_week, tap_month or tap_year with type "receive"; any other index passes an empty
     * event name.
     */
    public final void logPlanSelected(int planIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "receive");
        Map<String, String> params = new HashMap<>();
        params.put("type","receive");
        String item = "";
        if (planIndex == 0) {
            item = "tap_week";
        } else if (planIndex == 1) {
            item = "tap_month";
        } else if (planIndex == 2) {
            item = "tap_year";
        }
        analytics.logEvent(item, bundle);
    }

    /**
     * Used by AreaCodeLoadTask; field initializers run at construction, before any task can start.
     */
    public CityComparator cityComparator = new CityComparator();

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg!=null) {
                // Puts the code on the button and disables the button, then shows the code in a
                // toast after the caller_id_update text.
                String obj = msg.obj.toString();
                continueButton.setText(obj);
                continueButton.setClickable(false);
                Toast.makeText(context, getResources().getString(R.string.caller_id_update)+" "+obj,
                        Toast.LENGTH_LONG).show();
            }
        }
    };
}
