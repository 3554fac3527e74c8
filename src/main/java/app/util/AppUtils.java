/*
 * Stateless static helpers. Stamps go through a fresh SimpleDateFormat per call, with Locale.US
 * and strict parsing, and unreadable text parses to 0, which callers such as isOlderThanCutoff
 * read as no stamp. The backend base URL is resolved from preference, then system property, then
 * default, and trimmed before buildPurchaseUrl appends encoded query parameters. Alarms reach
 * AlarmReceiver through PendingIntents whose actions and request codes keep each one separate. The
 * remaining helpers wrap Android services and guard against a missing service.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.appxy.tinyfax.R;

import com.example.faxtest.MyApplication;
import com.example.receiver.AlarmReceiver;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.crop.BitmapUtils;
import app.db.FaxDao;

/**
 * Static helpers shared across the app: time stamps and display dates, file paths, screen and
 * device facts, the subscription-check address and small string helpers.
 *
 * Stored time stamps are 17 digits, yyyyMMddHHmmssSSS: the "Utc" methods write and read them in
 * UTC, formatTimestampCompact / parseTimestamp in the device's time zone.
 */
public final class AppUtils {

    /** Name of the preferences file the whole app uses. */
    private static final String PREFS_NAME = "TinyFax";

    /** Key (in the app preferences) and system property that may hold the backend's base URL. */
    public static final String SERVER_URL_KEY = "server_url";
    /** Backend base URL used when no setting is given: the local stand-in server. */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";

    /**
     * Seventeen fixed-width digits (4+2+2+2+2+2+3). Every field is zero-padded, so stamps in one
     * zone sort as text in time order.
     */
    private static final String STAMP_PATTERN = "yyyyMMddHHmmssSSS";

    /**
     * Accounts created before this UTC stamp count as old subscribers. The code names no date;
     * this one is the holiday-season cut-off that BootReceiver uses (2023-01-04).
     */
    private static final String OLD_SUBSCRIBER_CUTOFF = "20230104000000000";

    private AppUtils() {
    }

    // ---------------------------------------------------------------- time stamps

    private static SimpleDateFormat stampFormat(boolean utc) {
        // A new instance per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(STAMP_PATTERN, Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over, so such text yields 0.
        format.setLenient(false);
        if (utc) {
            // Without this the device's default time zone applies.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    private static long parseStamp(String value, boolean utc) {
        // Null and empty text give 0 without parsing.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            Date date = stampFormat(utc).parse(value.trim());
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            // 0 also stands for failure, so a stamp of the epoch itself cannot be told apart from
            // an unreadable one.
            return 0;
        }
    }

    /** UTC time as 17 digits (yyyyMMddHHmmssSSS), so it can be parsed as a long. */
    public static String formatUtcTimestamp(long millis) {
        return stampFormat(true).format(new Date(millis));
    }

    /** Inverse of formatUtcTimestamp; 0 when the text is not such a stamp. */
    public static long parseUtcTimestamp(String stamp) {
        return parseStamp(stamp, true);
    }

    /** Local time as 17 digits (yyyyMMddHHmmssSSS). */
    public static String formatTimestampCompact(long millis) {
        return stampFormat(false).format(new Date(millis));
    }

    /** Inverse of formatTimestampCompact; 0 when the text is not such a stamp. */
    public static long parseTimestamp(String stamp) {
        return parseStamp(stamp, false);
    }

    /** Turns a local 17-digit stamp into the UTC one. */
    public static String convertToUtcTimestamp(String localStamp) {
        // On a device two hours ahead of UTC, a local 12:00 stamp becomes the same instant's 10:00
        // UTC stamp. Unreadable input parses to 0 and so returns the epoch's stamp rather than
        // empty text.
        return formatUtcTimestamp(parseTimestamp(localStamp));
    }

    /**
     * The code relies on "network time" so that a changed device clock does not move due dates.
     * Stand-in: no time server is asked; this returns System.currentTimeMillis().
     */
    public static long getNetworkTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- display dates

    private static String format(String pattern, long millis) {
        // Month and weekday names follow the device language, and a fresh formatter per call keeps
        // this usable from any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatWeekdayMonthDay(long millis) {
        return format("EEE, MMM d", millis);
    }

    public static String formatMonthDay(long millis) {
        return format("MMM d", millis);
    }

    /** Also used in folder names ("Doc <date>"), so it holds no '/'. */
    public static String formatMonthDayYear(long millis) {
        return format("MMM d, yyyy", millis);
    }

    public static String formatMonthDayYearTime(long millis) {
        // HH is the 24-hour clock, 00 to 23; no AM/PM marker is printed.
        return format("MMM d, yyyy HH:mm", millis);
    }

    public static String formatMonthDayTime(long millis) {
        return format("MMM d HH:mm", millis);
    }

    public static String formatMonthDayTimeShort(long millis) {
        return format("MMM d, HH:mm", millis);
    }

    public static String formatMonth(long millis) {
        // MMMM gives the full month name in the device language, e.g. "March" in English.
        return format("MMMM", millis);
    }

    public static String formatYearMonth(long millis) {
        return format("yyyy MMMM", millis);
    }

    public static String formatMonthYear(long millis) {
        return format("MMMM yyyy", millis);
    }

    public static String formatDateTime(long millis) {
        // Month-first order is fixed by the pattern in every locale; only names and digits follow
        // Locale.getDefault.
        return format("MM/dd/yyyy HH:mm", millis);
    }

    public static String formatDateSlash(long millis) {
        return format("MM/dd/yyyy", millis);
    }

    public static String formatDateTimeSeconds(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String formatDateTimeWithYear(long millis) {
        return format("MMM d, yyyy HH:mm:ss", millis);
    }

    public static String formatHourMinute(long millis) {
        return format("HH:mm", millis);
    }

    /** Folder name part of a new scan ("Doc <stamp>"): no '/' or ':'. */
    public static String formatDocTimestamp(long millis) {
        // Uses Locale.US, unlike the display formats, so the name always has ASCII digits; dots
        // take the place of the time's colons.
        return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date(millis));
    }

    /** File name of a copied PDF: digits only. */
    public static String formatFileTime(long millis) {
        // Second resolution only: two copies made within the same second get the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    /** Suffix that keeps a name unique in the trash: no '/' or ':'. */
    public static String formatTimeDots(long millis) {
        // Second resolution, like formatFileTime, with dots as separators.
        return new SimpleDateFormat("yyyy.MM.dd HH.mm.ss", Locale.US).format(new Date(millis));
    }

    // ---------------------------------------------------------------- subscriptions, promotions

    /**
     * Sets MyApplication.isOldSubscriber: true when the account's creation stamp (UTC, 17 digits)
     * lies before the cut-off. An empty or unreadable stamp counts as new.
     */
    public static boolean isOlderThanCutoff(String createAt) {
        // An empty or unreadable createAt parses to 0, and the created > 0 test then counts it as
        // new.
        long created = parseUtcTimestamp(createAt);
        // The comparison is strict: a stamp equal to the cut-off counts as new, one a millisecond
        // earlier as old.
        boolean old = created > 0 && created < parseUtcTimestamp(OLD_SUBSCRIBER_CUTOFF);
        // The global flag is overwritten on every call, with false as well as true.
        MyApplication.isOldSubscriber = old;
        return old;
    }

    /**
     * Promotion window at network time: 0 from Nov 22 2023 for 3 days, 1 from Dec 20 2023 for
     * 7 days, 2 from Dec 28 2023 for 9 days, otherwise -1 (the same windows Activity_Start works
     * out from the device clock). Each window includes its start and excludes its end.
     */
    public static int getPromotionPhase() {
        long now = getNetworkTimeMillis();
        // Dates are built in the device's time zone, so each window starts at local midnight.
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so set(year, month, day) lands on midnight rather
        // than on the current hour.
        calendar.clear();
        calendar.set(2023, Calendar.NOVEMBER, 22);
        if (inWindow(now, calendar, 3)) {
            return 0;
        }
        // The calendar is reused: set changes only year, month and day, and the time fields stay
        // zero from clear().
        calendar.set(2023, Calendar.DECEMBER, 20);
        if (inWindow(now, calendar, 7)) {
            return 1;
        }
        // The second window ends the day before this one starts, so that single day returns -1.
        calendar.set(2023, Calendar.DECEMBER, 28);
        if (inWindow(now, calendar, 9)) {
            return 2;
        }
        return -1;
    }

    private static boolean inWindow(long now, Calendar start, int days) {
        long from = start.getTimeInMillis();
        // Cloned so start is not moved. add(DATE) handles month and year rollover, which the last
        // window needs as it crosses into the next year, and counts local calendar days.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, days);
        // Half-open range: the start instant is included, the end instant is not.
        return now >= from && now < end.getTimeInMillis();
    }

    /**
     * Base URL of the app's backend: the "server_url" app preference, else the "server_url"
     * system property, else the local stand-in server.
     */
    public static String getServerUrl(Context context) {
        String url = null;
        // A null context skips the preference and goes straight to the system property.
        if (context != null) {
            url = getAppPreferences(context).getString(SERVER_URL_KEY, null);
        }
        // An empty stored value falls through just like a missing one.
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty(SERVER_URL_KEY);
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        // Trailing slashes are stripped so that appended paths never contain "//"; a base ending
        // in two slashes loses both.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Subscription-check address of the backend, queried with POST:
     * {base}/subscription/check?packageName=..&subscriptionId=..&token=..
     */
    public static String buildPurchaseUrl(Context context, String subscriptionId, String purchaseToken) {
        // Every value goes through encode, so '+', '/' and '=' in a token arrive as %2B, %2F and
        // %3D. A null context sends an empty packageName.
        return getServerUrl(context) + "/subscription/check?packageName="
                + encode(context == null ? "" : context.getPackageName())
                + "&subscriptionId=" + encode(subscriptionId)
                + "&token=" + encode(purchaseToken);
    }

    private static String encode(String value) {
        // Null gives an empty string, so the parameter is still sent, with no value.
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes '+'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Arms the three holiday-sale notices of the 2022 season (Christmas, New Year, last New Year
     * day) that AlarmReceiver shows. Times already past are skipped; BootReceiver stops calling
     * this after Jan 4 2023.
     */
    public static void scheduleHolidayAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the service nothing is scheduled and no error is raised.
        if (am == null) {
            return;
        }
        // Each notice has its own action and request code. PendingIntents with the same code and
        // an equal intent would be merged, and one alarm would then replace another.
        setHolidayAlarm(context, am, "christmas_notifi", 2022, Calendar.DECEMBER, 20, 3031);
        setHolidayAlarm(context, am, "new_year_notifi", 2022, Calendar.DECEMBER, 28, 3032);
        setHolidayAlarm(context, am, "new_year_end_notifi", 2023, Calendar.JANUARY, 3, 3033);
    }

    /**
     * The daily free-credits notice (TINYFAX_ACTION_ALARM, shown by AlarmReceiver) at 10:00, the
     * holiday notices' hour, from the next such time on; off cancels it.
     */
    public static void setFreeCreditsReminder(Context context, boolean on) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("TINYFAX_ACTION_ALARM");
        intent.setClass(context, AlarmReceiver.class);
        // On and off build the PendingIntent from the same action, class and request code 2021, so
        // the one built to cancel matches the one set earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2021, intent,
                PendingIntent.FLAG_IMMUTABLE);
        if (!on) {
            am.cancel(pendingIntent);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Builds today's 10:00 in local time, zeroing the smaller fields so the alarm falls
        // exactly on the hour.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If 10:00 has passed or is right now, the first alarm moves to tomorrow: a call at 10:30
        // starts the next day, a call at 09:00 the same day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY from that start; on current Android repeating alarms are
        // inexact, so delivery may drift.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    private static void setHolidayAlarm(Context context, AlarmManager am, String action,
                                        int year, int month, int day, int requestCode) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds, which set(year, month, day, hour, minute, second)
        // leaves untouched.
        calendar.clear();
        calendar.set(year, month, day, 10, 0, 0);
        long time = calendar.getTimeInMillis();
        // AlarmManager fires an alarm set in the past at once, so past notices are dropped
        // instead.
        if (time <= System.currentTimeMillis()) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setClass(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);
        // One-shot alarm; set() lets the system batch and defer it.
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    // ---------------------------------------------------------------- hidden configuration

    /*
     * The cloud identity settings are kept hidden: each value pair (accept*, give*) is handed to
     * Tools.turnStr by the callers. The values come from string resources that are left empty
     * here; a deployment supplies its own.
     */

    public static String getAcceptValue(Context context) {
        // Each getter reads its resource on every call; nothing is cached.
        return context.getString(R.string.cfg_accept_value);
    }

    public static String getAccept1Value(Context context) {
        return context.getString(R.string.cfg_accept1_value);
    }

    public static String getAccept2Value(Context context) {
        return context.getString(R.string.cfg_accept2_value);
    }

    public static String getGiveValue(Context context) {
        return context.getString(R.string.cfg_give_value);
    }

    public static String getGive1Value(Context context) {
        return context.getString(R.string.cfg_give1_value);
    }

    public static String getGive2Value(Context context) {
        return context.getString(R.string.cfg_give2_value);
    }

    // ---------------------------------------------------------------- files and pages

    /** App data root (no trailing '/'), created if missing. */
    public static String getFileDataPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The external directory may not exist yet, so it is created on demand.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Page size for an index into R.array.doc_size_array: 0 A4, 1 Letter (the default), 2 Legal.
     * Any other index gives Letter.
     */
    public static Rectangle getPageSize(int index) {
        // Index 2 gives Legal; a negative or too-large index falls through to Letter.
        switch (index) {
            case 0:
                return PageSize.A4;
            case 2:
                return PageSize.LEGAL;
            case 1:
            default:
                return PageSize.LETTER;
        }
    }

    public static void deleteRecursively(String path) {
        FaxDao.deleteFileRecursive(path);
    }

    /** Decodes an image (thumbnail size) with its rotation applied; null if it cannot be read. */
    public static Bitmap loadBitmap(Uri uri, Context context) {
        return BitmapUtils.decodeUri(context, uri, 300, 400);
    }

    // ---------------------------------------------------------------- screen and input

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25 px and gives 26, while at 2.75 it is 27.5 px and gives 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Follows the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Long side over short side of the screen, e.g. 2.0 for 2160 x 1080. */
    public static double getScreenAspectRatio(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Taking max and min makes the ratio the same in portrait and landscape: 1080 x 2160 also
        // gives 2.0.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Guards the division: a zero side returns 0 instead of infinity or NaN.
        if (shortSide <= 0) {
            return 0;
        }
        return (double) longSide / shortSide;
    }

    /** Focuses the field and opens the soft keyboard shortly after, once the window has focus. */
    public static void showKeyboardDelayed(final EditText editText) {
        // A null field is ignored.
        if (editText == null) {
            return;
        }
        // Focus is requested first so the input method has a focused view to attach to.
        editText.requestFocus();
        // The 200 ms wait lets the window gain focus; the input method may ignore a request made
        // before that.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // ContextCompat works on every API level and reports install-time permissions on older
        // systems as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------- device and network

    @SuppressWarnings("deprecation")
    public static SharedPreferences getAppPreferences(Context context) {
        // All callers share this one file, so keys such as server_url live in one namespace.
        // MODE_MULTI_PROCESS asks the system to reload the file when another process has changed
        // it.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only an active, connected Wi-Fi network gives true; mobile data or any other network
        // type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any connected network counts; this does not test that the server can be reached.
        return info != null && info.isConnected();
    }

    public static String getAndroidId(Context context) {
        // May be null; on newer Android releases the value differs per app signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Id stored in the cloud device table. It is the Android id, the key Activity_Start looks up
     * and NewSettingActivity stores there; as in Activity_Start, a blank id becomes "no_id".
     */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        // Null and empty both map to "no_id", so all devices without an id share one key in the
        // cloud table.
        if (TextUtils.isEmpty(id)) {
            id = "no_id";
        }
        return id;
    }

    public static String getAppVersionName(Context context) {
        try {
            // versionName may itself be null when the manifest sets none; a missing package gives
            // empty text.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** ISO country of the device locale, e.g. "US", "CA". */
    public static String getDefaultCountry() {
        // Empty for a locale that has a language but no country.
        return Locale.getDefault().getCountry();
    }

    // ---------------------------------------------------------------- strings

    /** Doubles single quotes for use inside a quoted SQL literal. */
    public static String escapeSqlQuote(String value) {
        if (value == null) {
            return "";
        }
        // Null gives empty text, not SQL NULL; it's becomes it''s.
        return value.replace("'", "''");
    }

    /** Turns a decimal comma into a point, e.g. "4,99 €" into "4.99 €". */
    public static String normalizeDecimalSeparator(String price) {
        if (price == null) {
            return "";
        }
        // Every comma is replaced, not only a decimal one.
        return price.replace(',', '.');
    }

    /** Drops spaces (also no-break ones) inside a price, e.g. "1 234,99 €" into "1234,99€". */
    public static String normalizePrice(String price) {
        if (price == null) {
            return "";
        }
        // The no-break and narrow no-break spaces are listed beside \s because locale-formatted
        // prices use them as group separators.
        return price.replaceAll("[\\s\\u00A0\\u202F]", "");
    }

    /**
     * The country code that the number starts with (after an optional '+'), the longest one when
     * several match; null if none.
     */
    public static String matchCountryCodePrefix(String number, List<String> codes) {
        // An empty or null number, or a null list, gives null.
        if (TextUtils.isEmpty(number) || codes == null) {
            return null;
        }
        // Only surrounding blanks and one leading '+' are removed; inner spaces or dashes stay and
        // can prevent a match.
        String digits = number.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        String best = null;
        for (String code : codes) {
            // Empty codes are skipped, since they would match any number, and the strict > keeps
            // the first of several equal-length matches. Codes 1 and 1242 with a number starting
            // +1242 give 1242.
            if (!TextUtils.isEmpty(code) && digits.startsWith(code)
                    && (best == null || code.length() > best.length())) {
                best = code;
            }
        }
        return best;
    }
}
