/*
 * Robolectric tests drive the settings screen and the screens it opens, and check what each switch
 * or row writes to SharedPreferences, schedules with AlarmManager, posts as a notification or
 * starts as the next activity. Each test builds a fresh activity through openSettings or open,
 * clicks a view, then reads the outcome from the Robolectric shadows. open asserts that a caught
 * intent targets the expected class and then builds that class from it, so a chain of screens can
 * be followed one step at a time. Tests that depend on delayed work, a loader thread or a
 * broadcast advance the main looper, or join the thread, before they assert.
 */
package com.example.faxtest.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.BiometricPrompt;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Faq;
import com.example.faxtest.activity.CreditHistoryActivity;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.activity.help.HelpActivity;
import com.example.faxtest.activity.help.HelpAnswerActivity;
import com.example.faxtest.activity.help.HelpDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.db.FaxDao;
import app.db.FaxDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Handle on the "TinyFax" preferences file that the settings screen reads and writes.
     * Robolectric starts each test with an empty store, so whatever a test writes here before
     * building an activity is exactly what that activity sees at start.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Fetched again for every test because Robolectric creates a new application object for
        // each one.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }

    /** The theme switch sets the app-wide night mode: back to day for the tests that follow. */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * setup runs the activity through create, start, resume and visible, so its views and stored
     * state exist before a test clicks anything.
     */
    private NewSettingActivity openSettings() {
        return Robolectric.buildActivity(NewSettingActivity.class).setup().get();
    }

    /**
     * A null component (an implicit intent) or a null intent throws NullPointerException here
     * instead of failing the assert. The target activity is built from the caught intent itself,
     * so the extras it carries reach it.
     */
    private <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void themeSwitchStoresNightThemeAndRestartsHome() {
        NewSettingActivity settings = openSettings();
        // From the default day theme (0), one click moves the switch to night. The expected
        // outcome is theme 1 stored, the screen finishing and an intent back home.
        settings.themeItem.switchView.performClick();

        assertEquals(1, prefs.getInt("app_theme", 0));
        assertTrue(prefs.getBoolean("has_set_theme", false));
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("is_theme", false));
        // Launching home from the caught intent checks that home really picks up the stored theme,
        // not only that the intent was sent.
        MenuActivity menu = open(MenuActivity.class, home);
        assertEquals(1, menu.themeMode);
    }

    @Test
    public void settingsStaysOpenInNightTheme() {
        // Stored before the activity is built, so the switch starts checked.
        prefs.edit().putInt("app_theme", 1).commit();
        NewSettingActivity settings = openSettings();
        assertTrue(settings.themeItem.switchView.isChecked());
        // With night already stored at start, building the screen must not take the
        // finish-and-restart path that the switch click takes.
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * After the digits are set, the main looper clock moves one second ahead. Work the screen
     * posts with a delay of up to a second therefore runs before the next step; no button is
     * pressed.
     */
    private void type(NewSettingActivity settings, String digits) {
        settings.passcodeEditText.setText(digits);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void passcodeSwitchStoresPasscodeEnteredTwice() {
        NewSettingActivity settings = openSettings();
        settings.passcodeItem.switchView.performClick();
        // The first entry of a new passcode only leads to the confirm step, so nothing may be
        // stored yet.
        type(settings, "1234");
        assertNull(prefs.getString("pdf_passcode", null));
        type(settings, "1234");

        assertEquals("1234", prefs.getString("pdf_passcode", null));
        assertTrue(settings.passcodeItem.switchView.isChecked());
    }

    @Test
    public void passcodeNotConfirmedIsNotStored() {
        NewSettingActivity settings = openSettings();
        settings.passcodeItem.switchView.performClick();
        // Same flow as the test above, but the confirming entry differs from the first one.
        type(settings, "1234");
        type(settings, "4321");
        assertNull(prefs.getString("pdf_passcode", null));
    }

    @Test
    public void passcodeSwitchOffAsksForThePasscode() {
        // A stored passcode makes the switch start checked. Turning it off requires typing that
        // passcode, which clears both the stored value and the switch.
        prefs.edit().putString("pdf_passcode", "2468").commit();
        NewSettingActivity settings = openSettings();
        assertTrue(settings.passcodeItem.switchView.isChecked());
        settings.passcodeItem.switchView.performClick();
        type(settings, "2468");
        assertNull(prefs.getString("pdf_passcode", null));
        assertFalse(settings.passcodeItem.switchView.isChecked());
    }

    @Test
    public void passcodeSwitchOffWithBiometricOnAsksForTheBiometric() {
        prefs.edit().putString("pdf_passcode", "2468").putBoolean("biometric", true).commit();
        NewSettingActivity settings = openSettings();
        settings.passcodeItem.switchView.performClick();
        // With biometric also on, the click shows a biometric prompt instead of the passcode
        // field. Idling lets the prompt be posted before it is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        assertNull(prefs.getString("pdf_passcode", null));
        // The default of true means a removed key also fails this assert: the flag must be stored
        // as false.
        assertFalse(prefs.getBoolean("biometric", true));
        assertFalse(settings.passcodeItem.switchView.isChecked());
    }

    @Test
    public void biometricUsePasswordOpensThePasscodeDialog() {
        prefs.edit().putString("pdf_passcode", "2468").putBoolean("biometric", true).commit();
        NewSettingActivity settings = openSettings();
        settings.passcodeItem.switchView.performClick();
        ShadowLooper.idleMainLooper();
        // ERROR_NEGATIVE_BUTTON is the error BiometricPrompt reports when its negative button is
        // pressed. The screen must then fall back to the passcode field, where the stored passcode
        // turns the switch off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Use account password");
        ShadowLooper.idleMainLooper();
        type(settings, "2468");
        assertNull(prefs.getString("pdf_passcode", null));
        assertFalse(settings.passcodeItem.switchView.isChecked());
    }

    @Test
    public void reminderSwitchSetsAndCancelsTheDailyNotice() {
        NewSettingActivity settings = openSettings();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        settings.notifiItem.switchView.performClick();
        // peekNextScheduledAlarm reads the earliest alarm without removing it. After the second
        // click, a null result shows that the alarm was cancelled rather than consumed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The PendingIntent's saved intent shows which broadcast the daily alarm will fire.
        assertEquals("TINYFAX_ACTION_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

        settings.notifiItem.switchView.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void homeSetsTheReminderAndItsNoticeOpensHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Home reads the reminder flag from the default preferences file (package name plus
        // "_preferences"), not from the "TinyFax" file the other tests use.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("notifi", true).commit();
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Set to false before the alarm fires; the notification check below depends on this state.
        home.activeFlag = false;
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();

        // send fires the alarm's PendingIntent at once instead of waiting a day. Idling then
        // delivers the broadcast, so the notification exists before it is read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // get(0) assumes the reminder is the only notification that has been posted.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarm_notifi_content), shadowOf(notice).getContentText().toString());
        open(MenuActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
    }

    @Test
    public void helpQuestionShowsItsAnswer() {
        NewSettingActivity settings = openSettings();
        settings.helpItem.performClick();
        // The test follows settings to help, then the privacy topic, then question 25, then its
        // answer, each time taking the next intent from the screen that started it.
        HelpActivity help = open(HelpActivity.class, shadowOf(settings).getNextStartedActivity());
        help.findViewById(R.id.menu_privacy).performClick();
        HelpDetailActivity topic = open(HelpDetailActivity.class, shadowOf(help).getNextStartedActivity());
        topic.findViewById(R.id.help_q25).performClick();
        HelpAnswerActivity answer = open(HelpAnswerActivity.class, shadowOf(topic).getNextStartedActivity());

        String[] questions = answer.getResources().getStringArray(R.array.help_questions);
        String[] answers = answer.getResources().getStringArray(R.array.help_answers);
        // The view help_q25 maps to the zero-based entry 24 of both arrays. The next test checks
        // the same offset with help_q1, which must pass 0.
        assertEquals(questions[24], answer.titleText.getText().toString());
        assertEquals(answers[24], answer.answerText.getText().toString());
    }

    @Test
    public void everyHelpQuestionHasAnAnswer() {
        String[] questions = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.help_questions);
        String[] answers = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.help_answers);
        // The two arrays are parallel (question i has answer i). Equal lengths of 25 keep index
        // 24, used above, inside both arrays.
        assertEquals(25, questions.length);
        assertEquals(questions.length, answers.length);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_q1).performClick();
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, shadowOf(help).getNextStartedActivity().getIntExtra("question", -1));
    }

    @Test
    public void faqOpensFromSettingsAndExpandsAnAnswer() {
        NewSettingActivity settings = openSettings();
        settings.faqItem.performClick();
        Activity_Faq faq = open(Activity_Faq.class, shadowOf(settings).getNextStartedActivity());
        // The credit section is expected to be hidden on open, and a tap on the first question
        // must make its answer VISIBLE.
        assertEquals(View.GONE, faq.creditLayoutTwo.getVisibility());
        faq.questionOneLayout.performClick();
        assertEquals(View.VISIBLE, faq.answerOne.getVisibility());
    }

    @Test
    public void feedbackOpensMailChooserToSupport() throws Exception {
        // An account must be stored; without one, the feedback row asks the user to sign in
        // instead (see the next test).
        prefs.edit().putString("account", "someone@example.com").commit();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Registers one app that handles ACTION_SEND with the "plain/text" type, so the app's mail
        // intent resolves to it. The test expects that intent to be pinned to this package.
        filter.addDataType("plain/text");
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

        NewSettingActivity settings = openSettings();
        settings.feedbackItem.performClick();
        // Read from the started-for-result list because the chooser is launched with
        // startActivityForResult.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The package and recipient are on the mail intent wrapped in the chooser's EXTRA_INTENT,
        // not on the chooser itself.
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", mailIntent.getPackage());
        assertEquals("feedback@support.example", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void feedbackSignedOutAsksToSignIn() {
        NewSettingActivity settings = openSettings();
        settings.feedbackItem.performClick();
        // With no account stored, only the request code of the started activity is checked.
        assertEquals(4001, shadowOf(settings).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void creditHistoryListsSenderRowsGroupedByYearAndDay() throws Exception {
        String account = "someone@example.com";
        // The history screen shows rows only for the stored account, and has_credits is set so the
        // screen has credits to list.
        prefs.edit().putString("account", account).putBoolean("has_credits", true).commit();
        SQLiteDatabase db = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each first argument begins with digits the screen reads as date and time, followed by
        // the type. The test expects year 2024 from this row and history_type "ADD", without the
        // text after the semicolon.
        FaxDao.insertSender(db, "20240302101500000ADD;GPA.1", "50", account, 1);
        FaxDao.insertSender(db, "20240302120000000Reduce", "-2", account, 1);
        // A row with a null account is expected to be listed (the reward). The row below belongs
        // to another account and must neither appear nor count.
        FaxDao.insertSender(db, "20250105090000000add", "5", null, 1);
        FaxDao.insertSender(db, "20250105090000000ADD", "15", "other@example.com", 1);

        NewSettingActivity settings = openSettings();
        settings.historyItem.performClick();
        CreditHistoryActivity history = open(CreditHistoryActivity.class, shadowOf(settings).getNextStartedActivity());
        // The screen loads on a worker thread. join waits up to five seconds for it, and idling
        // then runs the list update that the thread posts to the main looper.
        history.loadThread.join(5000);
        ShadowLooper.idleMainLooper();

        // Header rows carry "title", day rows carry dataType 1 and entry rows carry history_type.
        // Within a day the later entry comes first: Reduce at 12:00 before ADD at 10:15.
        List<Map<String, Object>> rows = history.historyAdapter.dataList;
        // 2025 header, its day, the reward; 2024 header, its day, the two rows of that day
        assertEquals(7, rows.size());
        assertEquals("2025", rows.get(0).get("title"));
        assertEquals(1, rows.get(1).get("dataType"));
        assertEquals("add", rows.get(2).get("history_type"));
        assertEquals("2024", rows.get(3).get("title"));
        assertEquals(1, rows.get(4).get("dataType"));
        assertEquals("Reduce", rows.get(5).get("history_type"));
        assertEquals("ADD", rows.get(6).get("history_type"));
        // 53 = 50 - 2 + 5. The null-account reward is counted, while the other account's 15 is
        // left out.
        assertEquals("Remaining credits: 53", ((TextView) history.sumTv).getText().toString());
    }

    @Test
    public void creditHistoryShowsASubscribeRowWithoutMessageAsBlank() throws Exception {
        String account = "someone@example.com";
        prefs.edit().putString("account", account).putBoolean("has_credits", true).commit();
        SQLiteDatabase db = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        FaxDao.insertSender(db, "20240302101500000Subscribe", "0", account, 1);

        NewSettingActivity settings = openSettings();
        settings.historyItem.performClick();
        CreditHistoryActivity history = open(CreditHistoryActivity.class, shadowOf(settings).getNextStartedActivity());
        history.loadThread.join(5000);
        ShadowLooper.idleMainLooper();

        // The count is three: year header, day header, then the entry at position 2.
        assertEquals(3, history.historyAdapter.getCount());
        // With a null convertView the adapter inflates a fresh row, so the text read here is what
        // it binds for this entry.
        View row = history.historyAdapter.getView(2, null, history.listView);
        assertEquals("", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
    }
}
