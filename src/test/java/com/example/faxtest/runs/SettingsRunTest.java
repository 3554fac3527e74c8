/*
 * Checks several Settings features in Robolectric runs, starting from the home screen. Each test
 * begins as a signed-in user, which signedIn() sets up with matching preferences, a local user row
 * and a cloud user record. Each test then reaches Settings through settings(). Night mode is set
 * app-wide, so dayMode() resets it after every test. The notification test waits for the screen's
 * executor to finish and then reads the cloud record, so what it checks is what the screen wrote
 * back.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Faq;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.activity.NotificationActivity;
import com.example.faxtest.activity.help.HelpAnswerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.StandInServerRule;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;

/**
 * Seen in a run: from the app's start, Settings opens from the home screen; its theme switch
 * brings home back in the night theme, its passcode switch stores a passcode entered twice, its
 * notification switches reach the user's cloud record on the stand-in server, and help and FAQ
 * show their answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRunTest {
    /**
     * The account and identity id must be the same in the preferences, the local user row and the
     * cloud record. The notification test reads the record back by ID.
     */
    private static final String ACCOUNT = "someone@example.com";
    private static final String ID = "us-east-1:settings-run";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * The "TinyFax" preferences; the assertions read the theme and passcode values the screens
     * store here.
     */
    private SharedPreferences prefs;

    /** A user who signed in earlier: local row and cloud record. */
    @Before
    public void signedIn() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        prefs.edit().putString("account", ACCOUNT).putString("IdentityId", ID).commit();
        // The local user row; the values "42", 1 and the timestamp are passed through as they are.
        FaxDao.insertUserRecord(new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(),
                ID, ACCOUNT, "42", 1, "20250101000000000");
        AwUserTable user = new AwUserTable();
        user.setUserID(ID);
        user.setEmail(ACCOUNT);
        user.setUpdateAt("20250101000000000");
        // Writes the cloud copy of the user; getUserData(ID) later reads this same record.
        AwDbUtils.insertUser(user);
    }

    /** The night mode is app-wide: back to day for the tests that follow. */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Opens Settings from a freshly started home screen and saves a screenshot if screenshots are
     * enabled.
     */
    private NewSettingActivity settings() throws Exception {
        NewSettingActivity settings = (NewSettingActivity) Runs.click(Runs.home(), R.id.settings_ll);
        Runs.png(settings, "settings");
        return settings;
    }

    @Test
    public void themeSwitchBringsHomeBackInNightTheme() throws Exception {
        NewSettingActivity settings = settings();
        // Flipping the theme switch stores app_theme 1 and brings home back. The new home reports
        // themeMode 1 and a night uiMode in its configuration.
        settings.themeItem.switchView.performClick();
        assertEquals(1, prefs.getInt("app_theme", 0));
        MenuActivity home = (MenuActivity) Runs.next(settings);
        assertEquals(1, home.themeMode);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, home.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        Runs.png(home, "home-night");
    }

    @Test
    public void passcodeSwitchStoresAPasscodeEnteredTwice() throws Exception {
        NewSettingActivity settings = settings();
        // Turning the passcode switch on asks for a code. The same four digits are typed twice,
        // and the looper is advanced one second after each entry so the screen can handle each
        // entry.
        settings.passcodeItem.switchView.performClick();
        for (int i = 0; i < 2; i++) {
            settings.passcodeEditText.setText("1357");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The passcode is stored only after the two entries match, and the switch stays checked.
        assertEquals("1357", prefs.getString("pdf_passcode", null));
        assertTrue(settings.passcodeItem.switchView.isChecked());
    }

    @Test
    public void notificationSwitchesReachTheCloudRecord() throws Exception {
        NewSettingActivity settings = settings();
        // The notification item starts NotificationActivity. The started intent is taken from the
        // shadow, and its controller is kept so the screen can be driven through destroy.
        settings.findViewById(R.id.item_notifi_email).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, started).setup();
        NotificationActivity screen = controller.get();
        Runs.png(screen, "notifications");
        // Push is toggled off, email is toggled on, and an address is typed for email notices.
        screen.push_sw.performClick();
        screen.email_sw.performClick();
        screen.email_et.setText("faxes@example.com");
        // The up button finishes the screen. The lifecycle is then run to destroy so that whatever
        // the screen does on leaving takes place.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // The executor is shut down and awaited so its queued upload has finished before the cloud
        // record is read.
        screen.executorService.shutdown();
        assertTrue(screen.executorService.awaitTermination(20, TimeUnit.SECONDS));

        String push = AwDbUtils.getUserData(ID).getPush();
        // The record's push field is JSON; it must show push off (0), email on (1) and the typed
        // address.
        assertTrue(push, push.contains("\"pushNotifi\":0") && push.contains("\"emailNotifi\":1")
                && push.contains("faxes@example.com"));
    }

    @Test
    public void helpAndFaqShowTheirAnswers() throws Exception {
        NewSettingActivity settings = settings();
        // Goes from Help through the privacy menu to question 25. That question's answer is entry
        // 24 of help_answers, counting from 0.
        HelpAnswerActivity answer = (HelpAnswerActivity) Runs.click(
                Runs.click(Runs.click(settings, R.id.item_help), R.id.menu_privacy), R.id.help_q25);
        assertEquals(answer.getResources().getStringArray(R.array.help_answers)[24], answer.answerText.getText().toString());
        Runs.png(answer, "help-answer");

        // The FAQ is opened from the same Settings screen; tapping the first question makes its
        // answer visible.
        Activity_Faq faq = (Activity_Faq) Runs.click(settings, R.id.item_faq);
        faq.questionOneLayout.performClick();
        assertEquals(View.VISIBLE, faq.answerOne.getVisibility());
        Runs.png(faq, "faq");
    }
}
