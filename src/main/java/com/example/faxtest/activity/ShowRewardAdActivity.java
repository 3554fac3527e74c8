/*
 * Runs a free-credits screen where the user can watch up to three rewarded ads a day, one per row,
 * each adding credits. Preferences hold the all-time and daily watch counts, the time of the last
 * watch and the credit total. refreshDailyWatch resets the daily count when that time falls on an
 * earlier day. onCreate picks the three ad unit ids and row labels from the number of views before
 * today and preloads the ad for the current row; onResume sets the enabled row. A tap shows the
 * loaded ad, and the reward callback updates the counts, saves a credit record locally and uploads
 * it from a background thread.
 */
package com.example.faxtest.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.base.CounterAnimatorListener;
import app.base.StatusBarActivity;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ShowRewardAdActivity extends StatusBarActivity implements View.OnClickListener{
    public SQLiteDatabase database;
    public SharedPreferences prefs;
    public FirebaseAnalytics analytics;

    /**
     * These three ids are taken from adUnitIds in onCreate, based on how many ads were watched on
     * earlier days.
     */
    public String firstAdUnitId, secondAdUnitId, thirdAdUnitId;
    /**
     * watchCount is the all-time number of rewarded views (pref watch_count); dailyWatchCount is
     * today's count (pref daily_Watch) and picks which row is active, 0 to 2, or all done at 3.
     */
    public int watchCount = 0, dailyWatchCount = 0;
    /**
     * Mirror of the credits preference; rewardListener raises it and writes it back.
     */
    public long credits = 0;
    public List<String> adUnitIds;
    public TextView watchButton1, watchButton2, watchButton3, creditTv1, creditTv2, creditTv3; //收集积分按钮
    public TextView remindButton, watchTomorrowTv; //每天敦促消息按钮，明天再看的提示
    public TextView sumTextView; //积分总数
    public ImageView imageView1, imageView2, imageView3; //奖章图标
    public ImageView cancelButton;
    public RelativeLayout layout1, layout2, layout3;

    /**
     * Set by loadCallback when a load succeeds and set to null when one fails; null means there is
     * no ad to show.
     */
    public RewardedAd rewardedAd;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        int theme = prefs.getInt("app_theme", 0);
        // The night layout is used only below Android Q when theme 1 is stored; otherwise the
        // normal layout is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && theme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.show_reward_activity_night);
        }else {
            setContentView(R.layout.show_reward_activity);
        }
        database = new FaxDatabaseHelper(this).getWritableDatabase();
        analytics = FirebaseAnalytics.getInstance(this);
        // The array must hold at least six ids, because the selection below reads indices up to 5.
        adUnitIds = Arrays.asList(this.getResources().getStringArray(R.array.ad_unitIds));

        creditTv1 = (TextView)findViewById(R.id.credit_tv1);
        creditTv2 = (TextView)findViewById(R.id.credit_tv2);
        creditTv3 = (TextView)findViewById(R.id.credit_tv3);

        watchButton1 = (TextView)findViewById(R.id.watch_bt1);
        watchButton2 = (TextView)findViewById(R.id.watch_bt2);
        watchButton3 = (TextView)findViewById(R.id.watch_bt3);

        layout1 = (RelativeLayout)findViewById(R.id.show_1);
        layout2 = (RelativeLayout)findViewById(R.id.show_2);
        layout3 = (RelativeLayout)findViewById(R.id.show_3);

        // Each row's height is 39/175 of the screen width minus 48dp; for example 1080px wide at
        // density 3 gives (1080 - 144) * 39 / 175 = 208px after integer division.
        int layoutHeight = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 48))
            * 39 / 175;

        // All three rows receive layout1's params object, so they share the same height.
        ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
        layoutParams.height = layoutHeight;
        layout1.setLayoutParams(layoutParams);

        layoutParams = layout1.getLayoutParams();
        layoutParams.height = layoutHeight;
        layout2.setLayoutParams(layoutParams);

        layoutParams = layout1.getLayoutParams();
        layoutParams.height = layoutHeight;
        layout3.setLayoutParams(layoutParams);


        cancelButton = (ImageView)findViewById(R.id.cancel_bt);
        remindButton = (TextView) findViewById(R.id.remind_bt);

        imageView1 = (ImageView)findViewById(R.id.iv_1);
        imageView2 = (ImageView)findViewById(R.id.iv_2);
        imageView3 = (ImageView)findViewById(R.id.iv_3);

        watchTomorrowTv = (TextView)findViewById(R.id.watch_tomorrow);

        sumTextView = (TextView)findViewById(R.id.sum_tv);
        credits = prefs.getLong("credits", 0);
        String sumInfo = "";
        if (credits > 1) {
            sumInfo = credits + "";
        } else {
            sumInfo = credits + "";
        }
        sumTextView.setText(sumInfo);

        // This must run before useIndex is computed so a new day has already reset
        // dailyWatchCount; useIndex is then the number of views on earlier days.
        refreshDailyWatch();
        int useIndex = watchCount - dailyWatchCount;
        String text1 = this.getResources().getString(R.string.collect_credit_1);
        String text2 = this.getResources().getString(R.string.collect_credit_2);
        String text3 = this.getResources().getString(R.string.collect_credit_3);
        String text4 = this.getResources().getString(R.string.collect_credit_4);

        ForegroundColorSpan yellowTXTF =
                new ForegroundColorSpan(this.getResources().getColor(R.color.yellow_txt));

        ForegroundColorSpan whiteF =
                new ForegroundColorSpan(this.getResources().getColor(R.color.white));

        // In each label the first character gets the yellow span and characters from index 2 to
        // the end get the white span; index 1 is left unstyled.
        SpannableString ss1 = new SpannableString(text1);
        ss1.setSpan(yellowTXTF,0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(whiteF,2, text1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss2 = new SpannableString(text2);
        ss2.setSpan(yellowTXTF,0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(whiteF,2, text2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss3 = new SpannableString(text3);
        ss3.setSpan(yellowTXTF,0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss3.setSpan(whiteF,2, text3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss4 = new SpannableString(text4);
        ss4.setSpan(yellowTXTF,0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss4.setSpan(whiteF,2, text4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Users with fewer than three earlier views start at their offset in the id list. For
        // example watchCount 2 with dailyWatchCount 1 gives useIndex 1, so ids 1, 2 and 3 are used
        // with labels ss4, ss4 and ss1. From three earlier views on, ids 3 to 5 and labels ss1 to
        // ss3 are used.
        if (useIndex < 3) {
            firstAdUnitId = adUnitIds.get(useIndex);
            secondAdUnitId = adUnitIds.get(useIndex + 1);
            thirdAdUnitId = adUnitIds.get(useIndex + 2);
            creditTv1.setText(ss4);
            if (useIndex == 0) {
                creditTv2.setText(ss4);
                creditTv3.setText(ss4);
            } else if (useIndex == 1) {
                creditTv2.setText(ss4);
                creditTv3.setText(ss1);
            } else {
                creditTv2.setText(ss1);
                creditTv3.setText(ss2);
            }
        } else {
            firstAdUnitId = adUnitIds.get(3);
            secondAdUnitId = adUnitIds.get(4);
            thirdAdUnitId = adUnitIds.get(5);
            creditTv1.setText(ss1);
            creditTv2.setText(ss2);
            creditTv3.setText(ss3);
        }

        // The ad is preloaded for the row that is next today; a count of 2 or more, including the
        // finished state 3, loads the third unit.
        if (dailyWatchCount == 0) {
            loadRewardAd(firstAdUnitId);
        } else if (dailyWatchCount == 1) {
            loadRewardAd(secondAdUnitId);
        } else {
            loadRewardAd(thirdAdUnitId);
        }

        // All five views share onClick, which tells them apart by id.
        watchButton1.setOnClickListener(this);
        watchButton2.setOnClickListener(this);
        watchButton3.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);

        analytics.logEvent("enter_freecredits", null);
    }

    @Override
    public final void onResume() {
        // Button state is set only here and in the reward callback; onResume also runs right after
        // onCreate, so the first layout gets it too.
        super.onResume();
        refreshDailyWatch();
        updateButtonState(dailyWatchCount);
    }

    /**
     * Counts are re-read from preferences before the load. The load is asynchronous: its result
     * reaches rewardedAd only through loadCallback, so an ad is not ready when this returns.
     */
    public final void loadRewardAd(String adUnitId) {
        watchCount = prefs.getInt("watch_count", 0);
        dailyWatchCount = prefs.getInt("daily_Watch", 0);

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, adUnitId,
                adRequest, loadCallback);

    }

    /**
     * Counts 0, 1 and 2 enable only the matching row's button and grey out and medal the rows
     * already done; any higher count disables all three buttons and shows the come-back-tomorrow
     * text.
     */
    public final void updateButtonState(int dailyWatch) {
        if (dailyWatch == 0) {
            watchButton1.setEnabled(true);
            watchButton1.setClickable(true);

            watchButton2.setEnabled(false);
            watchButton2.setClickable(false);
            watchButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton3.setEnabled(false);
            watchButton3.setClickable(false);
            watchButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchTomorrowTv.setVisibility(View.GONE);
        } else if (dailyWatch == 1) {
            layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_1_bg_hui));
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.ic_medal));
            creditTv1.setTextColor(getResources().getColor(R.color.gray_6));
            creditTv2.setTextColor(getResources().getColor(R.color.blue_txt));

            watchButton1.setEnabled(false);
            watchButton1.setClickable(false);
            watchButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton1.setTextColor(getResources().getColor(R.color.gray_6));

            watchButton2.setEnabled(true);
            watchButton2.setClickable(true);
            watchButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_sel));

            watchButton3.setEnabled(false);
            watchButton3.setClickable(false);
            watchButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchTomorrowTv.setVisibility(View.GONE);
        } else if (dailyWatch == 2){
            layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_1_bg_hui));
            layout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_2_bg_hui));

            creditTv1.setTextColor(getResources().getColor(R.color.gray_6));
            creditTv2.setTextColor(getResources().getColor(R.color.gray_6));
            creditTv3.setTextColor(getResources().getColor(R.color.blue_txt));
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.ic_medal));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.ic_medal));

            watchButton1.setEnabled(false);
            watchButton1.setClickable(false);
            watchButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton1.setTextColor(getResources().getColor(R.color.gray_6));

            watchButton2.setEnabled(false);
            watchButton2.setClickable(false);
            watchButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton2.setTextColor(getResources().getColor(R.color.gray_6));

            watchButton3.setEnabled(true);
            watchButton3.setClickable(true);
            watchButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_sel));
            watchTomorrowTv.setVisibility(View.GONE);
        } else {
            layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_1_bg_hui));
            layout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_2_bg_hui));
            layout3.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_3_bg_hui));

            watchButton1.setTextColor(getResources().getColor(R.color.gray_6));
            watchButton2.setTextColor(getResources().getColor(R.color.gray_6));
            watchButton3.setTextColor(getResources().getColor(R.color.gray_6));
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.ic_medal));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.ic_medal));
            imageView3.setImageDrawable(getResources().getDrawable(R.drawable.ic_medal));

            watchButton1.setEnabled(false);
            watchButton1.setClickable(false);
            watchButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton1.setTextColor(getResources().getColor(R.color.gray_6));

            watchButton2.setEnabled(false);
            watchButton2.setClickable(false);
            watchButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton2.setTextColor(getResources().getColor(R.color.gray_6));

            watchButton3.setEnabled(false);
            watchButton3.setClickable(false);
            watchButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.watch_unclick));
            watchButton3.setTextColor(getResources().getColor(R.color.gray_6));
            watchTomorrowTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stored watch time and the current time are both cut back to local midnight and compared,
     * so only a calendar-day change resets the count, not 24 elapsed hours.
     */
    public final void refreshDailyWatch() {
        // With no stored time the default is now, which counts as today, so a first visit keeps
        // the stored count.
        long watchTime = prefs.getLong("watch_time", System.currentTimeMillis());
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(watchTime);

        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        long current = calendar1.getTimeInMillis();
        long old = calendar2.getTimeInMillis();

        dailyWatchCount = prefs.getInt("daily_Watch",0);

        // On a new day the daily count and the has4Credit flag are reset and written at once; the
        // all-time count is never reset.
        if (current != old) {
            dailyWatchCount = 0;
            prefs.edit().putInt("daily_Watch",0).commit();
            prefs.edit().putBoolean("has4Credit", false).commit();
        }
        // watchCount is always re-read, so callers see both counts in step with preferences.
        watchCount = prefs.getInt("watch_count", 0);
    }

    /**
     * A failed load clears rewardedAd, so the next tap goes down the reload-and-toast path; a
     * successful load replaces any earlier ad.
     */
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            rewardedAd = null;
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd1) {
           super.onAdLoaded(rewardedAd1);
            rewardedAd = rewardedAd1;

        }
    };

    public OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        /**
         * This callback is invoked when a user earns a reward for the ad.
         *
         * @param rewardItem the reward that the user has earned
         */
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Both counters are raised and written right away, and watch_time is set to now so
            // refreshDailyWatch treats today's count as current.
            watchCount = watchCount+1;
            dailyWatchCount = dailyWatchCount+1;
            prefs.edit().putInt("watch_count",watchCount).commit();
            prefs.edit().putInt("daily_Watch",dailyWatchCount).commit();
            long currentTime = System.currentTimeMillis();
            prefs.edit().putLong("watch_time", currentTime).commit();

            // The row state advances at once, enabling the next row or, at 3, disabling all of
            // them.
            updateButtonState(dailyWatchCount);

            int amount = rewardItem.getAmount();
            String creditType = "B_Credits_Rewarded_" + amount;
            analytics.logEvent(creditType, null);

            // The credit id is the current time to the millisecond plus "add"; it ties the local
            // record to the uploaded one.
            long creditTime = System.currentTimeMillis();
            SimpleDateFormat uuidDf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                    Locale.ENGLISH);
            String creditUuid = uuidDf.format(creditTime) + "add" ;
            AppDataHelper.saveSender(ShowRewardAdActivity.this,
                    database, creditUuid, amount + "");
            // The old and new totals drive the counter animation, and the new total is saved
            // before the upload starts.
            long oldCredit = credits;
            credits = credits + amount;
            prefs.edit().putLong("credits", credits).commit();
            onCreditsSum(oldCredit, credits);

            // The upload runs on a new thread because it needs network time and a remote insert.
            // If insertCredit throws, markSenderForUpload is skipped and the error is only logged;
            // the local record and credits stay as they are.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String identityId = prefs.getString("IdentityId", "");
                    AwCreditsTable awCreditsTable = new AwCreditsTable();
                    awCreditsTable.setUserID(identityId);
                    awCreditsTable.setUuid(creditUuid);
                    awCreditsTable.setCredit(amount);
                    long now = AppUtils.getNetworkTimeMillis();
                    String createAt = AppUtils.formatUtcTimestamp(now);
                    awCreditsTable.setCreateAt(createAt);
                    try {
                        AwDbUtils.insertCredit(awCreditsTable);
                        FaxDao.markSenderForUpload(database, creditUuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // The remind button is shown only the first time three ads are completed on one day,
            // since set_remind defaults to true and is then written false.
            if (dailyWatchCount == 3) {
                boolean isRemind = prefs.getBoolean("set_remind", true);
                if (isRemind == true) {
                    remindButton.setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("set_remind", false).commit();
                } else {
                    remindButton.setVisibility(View.GONE);
                }
            }

            // Views 1 to 10 each log their own event name, such as V_Video_3; later views share a
            // single event.
            if (watchCount <= 10) {
                String watchVideo = "V_Video_" + watchCount;
                analytics.logEvent(watchVideo, null);
            } else {
                String watchVideo = "V_Video_10_pluse";
                analytics.logEvent(watchVideo, null);
            }

        }
    };

    /**
     * The totals go through their decimal strings into int, so a total above Integer.MAX_VALUE
     * would make parseInt throw.
     */
    private void onCreditsSum(long old, long newA ) {
        ValueAnimator animator = ValueAnimator.ofInt(Integer.parseInt(old + ""), Integer.parseInt(newA + ""));
        animator.setDuration(1000);
        animator.addUpdateListener(new CounterAnimatorListener(this));
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_bt:
                ShowRewardAdActivity.this.finish();
                break;
            case R.id.remind_bt:
                Intent intent = new Intent(this, NewSettingActivity.class);
                startActivity(intent);
                ShowRewardAdActivity.this.finish();
                break;
            default:
                analytics.logEvent("tap_freecredits_watch", null);

                // Watch taps do nothing once three ads were watched today.
                if (dailyWatchCount < 3) {
                    if (rewardedAd != null) {
                        Log.e("show ad", rewardedAd.getAdUnitId() + " " +
                                rewardedAd.getRewardItem().getAmount());
                        rewardedAd.show(ShowRewardAdActivity.this, rewardListener);
                    } else {

                        // With no ad ready, the current row's ad is requested again and the user
                        // is told loading failed.
                        if (dailyWatchCount == 0) {
                            loadRewardAd(firstAdUnitId);
                        } else if (dailyWatchCount == 1) {
                            loadRewardAd(secondAdUnitId);
                        } else {
                            loadRewardAd(thirdAdUnitId);
                        }

                        Toast.makeText(ShowRewardAdActivity.this,
                                this.getResources().getString(R.string.failed_load_ad),
                                Toast.LENGTH_LONG).show();
                    }

                    // After a tap on row 1 or 2, the next row's ad starts loading; when it
                    // arrives, loadCallback replaces rewardedAd, so the next tap shows it. Row 3
                    // preloads nothing.
                    switch (v.getId()) {
                        case R.id.watch_bt1:
                            loadRewardAd(secondAdUnitId);
                            break;
                        case R.id.watch_bt2:
                            loadRewardAd(thirdAdUnitId);
                            break;
                    }
                }
                break;
        }
    }
}
