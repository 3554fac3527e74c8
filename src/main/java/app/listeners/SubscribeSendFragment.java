/*
 * Shows a subscription screen with weekly, monthly and yearly plans, fills in their prices when
 * SkuDetails arrive through onSkuDetails, and hands the chosen sku to the host activity. onAttach
 * must run first: it stores the context that onCreate uses and casts the host into the two
 * callbacks that receive continue and restore taps. The order of skuList ties it all together,
 * since positions 0, 1 and 2 are the weekly, monthly and yearly plan for pricing, for selectedPlan
 * and for the sku sent on continue.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.view.SubMenuView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.db.FaxDatabaseHelper;
import app.identity.CloudIdentityManager;
import app.util.AppUtils;
import app.util.ScanListener;
import app.util.SkuDetailsCallback;
import app.util.UploadListener;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribeSendFragment extends Fragment implements View.OnClickListener, SkuDetailsCallback {

	public List<String> skuList;
	public FirebaseAnalytics analytics;
	public ScanListener loginCallback;
	public UploadListener planCallback;
	public String account;
	public ExecutorService executor;
	public SharedPreferences prefs;
	/**
	 * Created by a field initializer, so it binds to the looper of the thread that builds the
	 * fragment; the restore worker uses it to get back to that thread.
	 */
	public MessageHandler messageHandler = new MessageHandler();
	/**
	 * Passed to loginCallback.onResult: 0 for continue, 1 for restore, and -1 until a tap sets it.
	 */
	public int loginState = -1;
	public Context context;
	public Typeface typeface;
	public ImageView cancelIcon;
	public SubMenuView weeklyPlan, monthlyPlan, yearlyPlan;
	public int selectedPlan = 0;
	public TextView continueButton, restoreButton, privacyText;
	public List<String> christmasSkuList;

	@Override
	public final void onSkuDetails(List<SkuDetails> skuDetailsList) {
		// The weekly and monthly prices per day; the saving label needs both.
		BigDecimal weeklyDaily = null, monthlyDaily = null;
		// Matches the first run of digits with an optional dot fraction, so currency signs are
		// dropped from the price.
		Pattern pattern = Pattern.compile("[0-9]+(\\.[0-9]+)?");
		Matcher matcher;
		for (SkuDetails detail : skuDetailsList) {
			String sku = detail.getSku();
			// The first pass reads only the weekly price, so weeklyDaily is ready before the
			// second pass reaches the monthly entry, whatever the order of the list.
			if (skuList.get(0).equals(sku)) {
				String priceString = detail.getPrice();
				priceString = AppUtils.normalizeDecimalSeparator(priceString);
				matcher = pattern.matcher(priceString);
				if (matcher.find()) {
					priceString = matcher.group();
				}
				if (!TextUtils.isEmpty(priceString)) {
					priceString = priceString.replace(",", ".");
					// Price per day at 10 decimals; for example, 4.99 / 7 gives 0.7128571429.
					weeklyDaily = new BigDecimal(priceString).divide(new BigDecimal(7), 10, BigDecimal.ROUND_HALF_UP);
				}
			}
		}


		for (SkuDetails detail : skuDetailsList) {
			String sku = detail.getSku();
			if (skuList.contains(sku)) {
				String planPrice = detail.getPrice();
				String currency = detail.getPriceCurrencyCode();
				// Only USD becomes $; other currencies keep their code as the prefix, as in
				// EUR4.99.
				if ("USD".equals(currency)) {
					currency = "$";
				}
				String priceString = planPrice;
				priceString = AppUtils.normalizeDecimalSeparator(priceString);
				matcher = pattern.matcher(priceString);
				if (matcher.find()) {
					priceString = matcher.group();
				}
				int index = skuList.indexOf(sku);
				switch (index) {
					case 0:
						if (!TextUtils.isEmpty(planPrice)) {
							planPrice = currency + priceString + "/" + getResources().getString(R.string.week_1);
							weeklyPlan.setPrices(currency + priceString, planPrice);
						}
						break;
					case 1:
						if (!TextUtils.isEmpty(planPrice)) {//  with a monthly frequency
							// Converts the monthly price to a weekly figure: 9.99 / 30 is 0.333
							// per day, times 7 is 2.331, rounded half up to 2.33, while the row
							// keeps the full 9.99.
							monthlyDaily = new BigDecimal(priceString).divide(new BigDecimal(30), 10, BigDecimal.ROUND_HALF_UP);
							// Going through doubleValue drops trailing zeros, so 2.30 would read
							// 2.3.
							String priceMonthly = monthlyDaily.multiply(new BigDecimal(7)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
							planPrice = currency + priceMonthly + "/" + getResources().getString(R.string.week_1);
							monthlyPlan.setPrices(currency + priceString, planPrice);
						}
						break;
					case 2:
						if (!TextUtils.isEmpty(planPrice)) {//  with a year frequency
							// Works the same way over 365 days: 39.99 / 365 is about 0.1095616,
							// times 7 is about 0.7669, shown as 0.77 per week.
							String yearlyPrice = new BigDecimal(priceString).divide(new BigDecimal(365), 10, BigDecimal.ROUND_HALF_DOWN).multiply(new BigDecimal(7)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
							planPrice = currency + yearlyPrice + "/" + getResources().getString(R.string.week_1);
							yearlyPlan.setPrices(currency + priceString, planPrice);
						}
						break;
				}
			}
		}
		if (weeklyDaily != null && monthlyDaily != null) {
			BigDecimal subtract = weeklyDaily.subtract(monthlyDaily);
			// The relative saving per day, rounded to two places: with 0.7128571429 and 0.333 the
			// difference is 0.3798571429, and dividing by 0.7128571429 gives 0.53, shown as SAVE
			// 53%.
			BigDecimal divide = subtract.divide(weeklyDaily, 2, BigDecimal.ROUND_HALF_UP);
			int savePercent = divide.multiply(new BigDecimal(100)).intValue();
			String sellString;
			sellString = "SAVE " + savePercent + "%";
			monthlyPlan.setSellType(sellString);
		}
	}

	/**
	 * Logs tap_week, tap_month or tap_year for plan 0, 1 or 2, with type set to send.
	 */
	public final void logPlanEvent(int plan) {
		Bundle params = new Bundle();
		params.putString("type", "send");
		HashMap<String, Object> afParameters = new HashMap<>();
		afParameters.put("type", "send");
		String keyString = "";
		if (plan == 0) {
			keyString = "tap_week";
		} else if (plan == 1) {
			keyString = "tap_month";
		} else if (plan == 2) {
			keyString = "tap_year";
		}
		analytics.logEvent(keyString, params);
	}

	@Override
	public final void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.context = context;
		getActivity();
		// The host activity must implement both ScanListener and UploadListener, or these casts
		// throw ClassCastException when the fragment attaches.
		loginCallback = (ScanListener) context;
		planCallback = (UploadListener) context;
	}

	private class MessageHandler extends Handler {
		MessageHandler() {
			super(Looper.myLooper());
		}

		@Override
		public final void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Sent by the restore worker when IdentityId is still empty after both attempts.
				case -1:
					Toast.makeText(context, "Restore data Failed, please try again.", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The three plan rows act as one radio group: a tap checks one row, clears the others,
			// stores its index and logs it.
			case R.id.plan_weekly:
				weeklyPlan.setChecked(true);
				monthlyPlan.setChecked(false);
				yearlyPlan.setChecked(false);
				selectedPlan = 0;
				logPlanEvent(selectedPlan);
				break;
			case R.id.plan_monthly:
				weeklyPlan.setChecked(false);
				monthlyPlan.setChecked(true);
				yearlyPlan.setChecked(false);
				selectedPlan = 1;
				logPlanEvent(selectedPlan);

				break;
			case R.id.plan_yearly:
				weeklyPlan.setChecked(false);
				monthlyPlan.setChecked(false);
				yearlyPlan.setChecked(true);
				selectedPlan = 2;
				logPlanEvent(selectedPlan);

				loginState = 0;
				account = prefs.getString("account", "");
				break;
			case R.id.continue_bt:
				analytics.logEvent("tap_sendsub_continue", null);
				loginState = 0;
				account = prefs.getString("account", "");
				String number = MyApplication.faxNumber;
				String skuId = skuList.get(selectedPlan);
				// With no stored account, the host gets loginState 0 and the sku so it can sign in
				// first; with an account, the sku goes to planCallback.onError.
				if (TextUtils.isEmpty(account)) {
					loginCallback.onResult(loginState, skuId);
				} else {
					planCallback.onError(skuId);
				}
				break;
			case R.id.restore_bt:
				loginState = 1;
				String identityId = prefs.getString("IdentityId", "");

				account = prefs.getString("account", "");

				// Restore has three outcomes: no account asks the host to sign in with loginState
				// 1; an account without IdentityId resolves the identity in the background; an
				// account with an IdentityId calls loginCallback.onDone.
				if (TextUtils.isEmpty(account)) {
					loginCallback.onResult(loginState, null);
				} else if (TextUtils.isEmpty(identityId)) {
					executor.execute(new Runnable() {
						@Override
						public final void run() {
							try {
								new CloudIdentityManager().initialize(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The second initialize runs only if IdentityId is still empty in
							// prefs after the first; if both leave it empty, message -1 shows the
							// failure toast on the handler's thread.
							if (TextUtils.isEmpty(prefs.getString("IdentityId", ""))) {
								try {
									new CloudIdentityManager().initialize(context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (TextUtils.isEmpty(prefs.getString("IdentityId", ""))) {
								messageHandler.sendEmptyMessage(-1);
							}
						}
					});
				} else {
					loginCallback.onDone();
				}
				break;
			case R.id.privacy_tv:
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.iubenda.com/privacy-policy/87110180"));
				startActivity(intent);
				break;
			case R.id.cancel_iv:
				// Cancel closes the whole host activity, not just this fragment.
				getActivity().finish();
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context comes from onAttach, which runs before onCreate, so prefs and analytics can be
		// built here.
		prefs = AppUtils.getAppPreferences(context);
		int i = prefs.getInt("app_theme", 0);

		analytics = FirebaseAnalytics.getInstance(context);

		executor = Executors.newFixedThreadPool(3);
		FaxDatabaseHelper dbHelper = new FaxDatabaseHelper(context);
		dbHelper.getWritableDatabase();
		String preSub = prefs.getString("my_subscription", null);
		// The holiday sku set is used only while MyApplication.holidayDay is above -1 and nothing
		// is stored under my_subscription; otherwise the regular set is used.
		if (MyApplication.holidayDay > -1 && preSub == null) {
			skuList = Arrays.asList(getResources().getStringArray(R.array.iab_sub_sku_holiday));
		} else {
			skuList = Arrays.asList(getResources().getStringArray(R.array.iab_sub_sku));
		}
		christmasSkuList = Arrays.asList(getResources().getStringArray(R.array.iab_sub_christmas));
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscribe_send_fragment, container, false);
		cancelIcon = (ImageView) view.findViewById(R.id.cancel_iv);
		weeklyPlan = (SubMenuView) view.findViewById(R.id.plan_weekly);
		monthlyPlan = (SubMenuView) view.findViewById(R.id.plan_monthly);
		yearlyPlan = (SubMenuView) view.findViewById(R.id.plan_yearly);

		continueButton = (TextView) view.findViewById(R.id.continue_bt);
		restoreButton = (TextView) view.findViewById(R.id.restore_bt);
		privacyText = (TextView) view.findViewById(R.id.privacy_tv);

		continueButton.setTypeface(typeface);
		// Pulses the continue button between 98% and 102% of its size around its centre, reversing
		// every 800 ms without end.
		Animation animation = new ScaleAnimation(0.98f, 1.02f, 0.98f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setDuration(800);
		continueButton.setAnimation(animation);
		animation.start();


		// setFlags replaces all of the paint's flags, so these two views keep only the underline
		// flag.
		privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		restoreButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		monthlyPlan.setOnClickListener(this);
		weeklyPlan.setOnClickListener(this);
		yearlyPlan.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);

		analytics.logEvent("enter_sendsub", null);
		return view;
	}


	@Override
	public final void onResume() {
		super.onResume();

	}
}
