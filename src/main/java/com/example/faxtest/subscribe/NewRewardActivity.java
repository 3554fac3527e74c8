/*
 * Runs a rewarded-video screen where the user can watch up to three ads a day for credits. Daily
 * and total view counts are kept in SharedPreferences. onCreate uses them to pick three ad unit
 * ids and plan labels, and today's view count picks which ad to load, show and highlight. An ad is
 * loaded when the screen opens but is only shown after the user taps continue; if none is ready,
 * that tap loads one and shows it when it arrives. Each earned reward updates the counts, the
 * stored credits and the on-screen total, saves a local record and uploads a credit row on a
 * background thread.
 */
package com.example.faxtest.subscribe;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.base.StatusBarActivity;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.listeners.RewardAnimationListener;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.CreditMenuView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NewRewardActivity extends StatusBarActivity implements View.OnClickListener {
    public SharedPreferences prefs;
    public SQLiteDatabase database;
    public FirebaseAnalytics analytics;

    public ImageView cancelIv;
    public TextView creditTv;
    public CreditMenuView plan1, plan2, plan3;
    public TextView continueBt;
    /**
     * Total rewarded views across all days, mirrored from the "watch_count" preference and
     * reloaded by loadAd and resetDailyWatchIfNewDay.
     */
    public int watchCount = 0;
    /**
     * Rewarded views so far today, mirrored from "daily_Watch". It selects the ad unit, the
     * highlighted plan and whether continue still shows an ad.
     */
    public int dailyWatch = 0;
    /**
     * The ad ready to show, or null when none has loaded yet or the last load failed.
     */
    public RewardedAd rewardedAd;

    public List<String> adUnitIds;
    /**
     * The three ad unit ids chosen in onCreate for today's first, second and third view.
     */
    public String firstAdUnitId;
    public String secondAdUnitId;
    public String thirdAdUnitId;
    /**
     * On-screen credit balance, read from "credits", raised in place by each reward and then
     * written back.
     */
    public long credits;
    // While true, a loaded ad is kept until the user asks for it
    public boolean deferAdShow = true;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_ad);
        prefs = getSharedPreferences("TinyFax", MODE_MULTI_PROCESS);
        database = new FaxDatabaseHelper(this).getWritableDatabase();
        analytics = FirebaseAnalytics.getInstance(this);
        // The ad unit id array needs at least six entries, because onCreate reads indices up to j
        // + 2 (at most 4) or indices 3 to 5.
        adUnitIds = Arrays.asList(getResources().getStringArray(R.array.ad_unitIds));
        cancelIv = findViewById(R.id.cancel_iv);
        creditTv = findViewById(R.id.credit_tv);
        plan1 = findViewById(R.id.plan_1);
        plan2 = findViewById(R.id.plan_2);
        plan3 = findViewById(R.id.plan_3);
        continueBt = findViewById(R.id.continue_bt);

        credits = prefs.getLong("credits", 0);
        String creditText;
        // Only counts above 1 get the plural label; 0, 1 and negative counts use the singular. A
        // negative stored value is shown as 0 and also zeroes the field, so a later reward adds to
        // 0: for example, -2 becomes 0, and a reward of 4 then gives 4.
        if (credits > 1) {
            creditText = credits + " " + getResources().getString(R.string.credits);
        } else {
            if (credits < 0) {
                credits = 0;
            }
            creditText = credits + " " + getResources().getString(R.string.credit);
        }
        creditTv.setText(creditText);

        // This must run first so that a daily count left from an earlier day is zeroed before j is
        // worked out.
        resetDailyWatchIfNewDay();
        // j is the number of views on earlier days. Below 3, the ad ids start at index j: j = 1
        // uses ids 1, 2 and 3 with titles 4, 4 and 1. From 3 on, ids 3 to 5 and titles 1, 2 and 3
        // are fixed.
        int j = watchCount - dailyWatch;
        if (j < 3) {
            firstAdUnitId = adUnitIds.get(j);
            secondAdUnitId = adUnitIds.get(j + 1);
            thirdAdUnitId = adUnitIds.get(j + 2);
            plan1.setTitle("4");
            plan1.setSubTitle(getResources().getString(R.string.credits));
            if (j == 0) {
                plan2.setTitle("4");
                plan3.setTitle("4");
            } else if (j == 1) {
                plan2.setTitle("4");
                plan3.setTitle("1");
            } else {
                plan2.setTitle("1");
                plan3.setTitle("2");
            }
        } else {
            firstAdUnitId = adUnitIds.get(3);
            secondAdUnitId = adUnitIds.get(4);
            thirdAdUnitId = adUnitIds.get(5);
            plan1.setTitle("1");
            plan1.setSubTitle(getResources().getString(R.string.credit));
            plan2.setTitle("2");
            plan3.setTitle("3");
        }
        // Preloads only the ad for today's next view. Since deferAdShow is still true, the ad is
        // kept until the user taps continue. A count of 2 or more loads the third id.
        if (dailyWatch == 0) {
            loadAd(firstAdUnitId);
        } else if (dailyWatch == 1) {
            loadAd(secondAdUnitId);
        } else {
            loadAd(thirdAdUnitId);
        }
        cancelIv.setOnClickListener(this);
        continueBt.setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rechecks the day each time the screen returns, so a screen resumed on a later day resets
        // its buttons.
        resetDailyWatchIfNewDay();
        updateButtons(dailyWatch);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_iv:
                finish();
                break;
            case R.id.continue_bt:
                analytics.logEvent("tap_freecredits_watch", null);
                // Three views a day is the limit; after that the button opens the fax sending
                // screen instead.
                if (dailyWatch < 3) {
                    Log.e("show ad", rewardedAd + "  ");
                    if (rewardedAd != null) {
                        Log.e("show ad", rewardedAd.getAdUnitId() + "  ");
                        rewardedAd.show(NewRewardActivity.this, rewardListener);
                    } else {
                        // Clearing deferAdShow makes the load callback show the ad as soon as it
                        // arrives and report a failed load with a toast. Nothing in this screen
                        // sets it back to true.
                        deferAdShow = false;
                        if (dailyWatch == 0) {
                            loadAd(firstAdUnitId);
                        } else if (dailyWatch == 1) {
                            loadAd(secondAdUnitId);
                        } else {
                            loadAd(thirdAdUnitId);
                        }
                    }
                } else {
                    startActivity(new Intent(NewRewardActivity.this, SendFaxActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Re-reads both counts from preferences before requesting, so the fields match what the last
     * reward stored. The result arrives in adLoadCallback.
     */
    public final void loadAd(String id) {
        watchCount = prefs.getInt("watch_count", 0);
        dailyWatch = prefs.getInt("daily_Watch", 0);
        Log.e("init ad", dailyWatch + "  " + deferAdShow + "   " + id);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(NewRewardActivity.this, id, adRequest, adLoadCallback);
    }

    public AdLoadCallback adLoadCallback = new AdLoadCallback();

    public class AdLoadCallback extends RewardedAdLoadCallback {
        public final NewRewardActivity activity = NewRewardActivity.this;

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            rewardedAd = null;
            Log.e("load ad false", loadAdError.getMessage() + " ");
            if (!deferAdShow) {
                Toast.makeText(NewRewardActivity.this, getResources().getString(R.string.failed_load_ad), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            super.onAdLoaded(ad);
            rewardedAd = ad;
            rewardedAd.setFullScreenContentCallback(new RewardAdCallback(this));
            Log.e("load ad seu", deferAdShow + "  ");
            if (!deferAdShow) {
                rewardedAd.show(NewRewardActivity.this, rewardListener);
            }
        }
    }

    public RewardListener rewardListener = new RewardListener();

    public class RewardListener implements OnUserEarnedRewardListener {

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            watchCount++;
            dailyWatch++;
            Log.e("ad reward", ">>>>>>>>>>>>>>>>" + watchCount);
            prefs.edit().putInt("watch_count", watchCount).commit();
            prefs.edit().putInt("daily_Watch", dailyWatch).commit();
            long time = System.currentTimeMillis();
            prefs.edit().putLong("watch_time", time).commit();
            // Passes the new daily count so the buttons move to the next plan; for example, 1
            // enables and checks plan 2.
            updateButtons(dailyWatch);

            final int amount = rewardItem.getAmount();
            Log.e("reward credit", amount + " ");
            analytics.logEvent("B_Credits_Rewarded_" + amount, null);

            // The record id is the compact current time plus "add", and the same id is used for
            // the local record and the uploaded row.
            final String uuid = AppUtils.formatTimestampCompact(System.currentTimeMillis()) + "add";
            AppDataHelper.saveSender(NewRewardActivity.this, database, uuid, amount + "");
            // credits is saved before the animation starts. The animation counts from the old
            // value to the new one over one second through RewardAnimationListener.
            long oldCredit = credits;
            credits += amount;
            prefs.edit().putLong("credits", credits).commit();
            int start = Integer.parseInt(oldCredit + "");
            int end = Integer.parseInt(credits + "");
            {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new RewardAnimationListener(NewRewardActivity.this));
                valueAnimator.start();
            }
            // The remote insert runs off the main thread. markSenderForUpload is called only when
            // insertCredit returns without throwing; any exception is just printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AwCreditsTable creditsTable = new AwCreditsTable();
                    String identityId = prefs.getString("IdentityId", "");
                    creditsTable.setUserID(identityId);
                    creditsTable.setUuid(uuid);
                    creditsTable.setCredit(amount);
                    String time = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
                    creditsTable.setCreateAt(time);
                    try {
                        AwDbUtils.insertCredit(creditsTable);
                        FaxDao.markSenderForUpload(database, uuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Views 1 to 10 each get their own event, and from 11 on a single shared event is
            // logged.
            if (watchCount <= 10) {
                analytics.logEvent("V_Video_" + watchCount, null);
            } else {
                analytics.logEvent("V_Video_10_pluse", null);
            }
        }
    }

    /**
     * Both callers pass dailyWatch. A value of 0 enables plan 1 only, 1 or 2 enables and checks
     * plan 2 or plan 3, and any other value disables all three plans and relabels the button for
     * sending a free fax.
     */
    public final void updateButtons(int watchCount) {
        if (watchCount == 0) {
            plan1.setEnabled(true);
            plan1.setClickable(true);
            plan2.setEnabled(false);
            plan2.setClickable(false);
            plan2.setChecked(false);
            plan3.setEnabled(false);
            plan3.setClickable(false);
            plan3.setChecked(false);
            continueBt.setText(getResources().getString(R.string.watch_first_video));
        } else if (watchCount == 1) {
            plan1.setChecked(false);
            plan1.setEnabled(false);
            plan1.setClickable(false);
            plan2.setEnabled(true);
            plan2.setClickable(true);
            plan2.setChecked(true);
            plan3.setEnabled(false);
            plan3.setClickable(false);
            plan3.setChecked(false);
            continueBt.setText(getResources().getString(R.string.watch_second_video));
        } else if (watchCount == 2) {
            plan1.setEnabled(false);
            plan1.setClickable(false);
            plan1.setChecked(false);
            plan2.setEnabled(false);
            plan2.setClickable(false);
            plan2.setChecked(false);
            plan3.setEnabled(true);
            plan3.setClickable(true);
            plan3.setChecked(true);
            continueBt.setText(getResources().getString(R.string.watch_third_video));
        } else {
            plan1.setEnabled(false);
            plan1.setClickable(false);
            plan1.setChecked(false);
            plan2.setEnabled(false);
            plan2.setClickable(false);
            plan2.setChecked(false);
            plan3.setEnabled(false);
            plan3.setClickable(false);
            plan3.setChecked(false);
            continueBt.setText(getResources().getString(R.string.send_my_free_fax));
        }

    }

    /**
     * Compares the local calendar days of now and of the last reward's watch_time by truncating
     * both to midnight.
     */
    public final void resetDailyWatchIfNewDay() {
        // With no saved watch_time the default is now, so the check treats it as today and resets
        // nothing.
        long lastWatchTime = prefs.getLong("watch_time", System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        Calendar lastWatchCal = Calendar.getInstance();
        lastWatchCal.setTimeInMillis(lastWatchTime);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        lastWatchCal.set(Calendar.HOUR_OF_DAY, 0);
        lastWatchCal.set(Calendar.MINUTE, 0);
        lastWatchCal.set(Calendar.SECOND, 0);
        lastWatchCal.set(Calendar.MILLISECOND, 0);
        long todayMillis = now.getTimeInMillis();
        long lastWatchDayMillis = lastWatchCal.getTimeInMillis();
        dailyWatch = prefs.getInt("daily_Watch", 0);
        // Any day difference, forward or backward, zeroes today's count and clears has4Credit. The
        // total is kept, so 5 total and 2 today becomes 5 and 0.
        if (todayMillis != lastWatchDayMillis) {
            dailyWatch = 0;
            prefs.edit().putInt("daily_Watch", 0).commit();
            prefs.edit().putBoolean("has4Credit", false).commit();
        }
        // watchCount is reloaded in every case, so j in onCreate uses the stored total.
        watchCount = prefs.getInt("watch_count", 0);
    }

}
