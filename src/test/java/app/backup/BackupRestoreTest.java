/*
 * Robolectric tests that drive BackupActivity's buttons and AlarmReceiver against the server the
 * rule starts, with a fresh data folder for each test. Backups are checked as files in that
 * folder's Drive directory. seedBackup writes zips there and registers them in drive-meta.json,
 * and signIn answers the sign-in activity each click starts. waitFor polls while running queued
 * main-thread work, so background results reach the UI.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.BackupActivity;
import com.example.receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.StandInServerRule;
import app.util.AppUtils;

/** Backup to and restore from the Drive of the stand-in server, by the backup screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Context context;
    private File driveFolder;

    @Before
    public void setUp() throws Exception {
        // Sets a Google account name for the app to read; the first test checks that it is saved
        // after a backup.
        System.setProperty("faxapp.google.account", "someone@example.com");
        context = RuntimeEnvironment.getApplication();
        driveFolder = new File(server.dataDir, "cloud/drive/TinyfaxBackUp");
        // Wi-Fi is on by default; only the Wi-Fi-only test turns it off.
        setWifi(true);
    }

    @Test
    public void backUpNowUploadsTheScannerFolderAndDropsThisDevicesOlderBackup() throws Exception {
        File scanner = new File(AppUtils.getFileDataPath(context), "scanner/doc1");
        scanner.mkdirs();
        Files.write(new File(scanner, "page1.jpg").toPath(), "page one".getBytes(StandardCharsets.UTF_8));
        // One older backup from this device and one from another device: this device's backup must
        // be replaced and the other one kept.
        seedBackup("Backup_scanner_1000_" + Build.MODEL + ".zip", "old");
        seedBackup("Backup_scanner_1000_OtherPhone.zip", "other");

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.backup_bt).performClick();
        signIn(activity);

        // The last-backup text being filled in marks the end of the upload.
        waitFor(() -> activity.lastBackupText.getText().length() > 0);
        String[] names = driveFolder.list();
        // Two files means the other device's backup plus one new backup, so this device's older
        // one was removed.
        assertEquals(2, names.length);
        File newest = null;
        for (String name : names) {
            if (!name.equals("Backup_scanner_1000_OtherPhone.zip")) {
                newest = new File(driveFolder, name);
            }
        }
        assertTrue(newest.getName().endsWith("_" + Build.MODEL + ".zip"));
        // Same model suffix but a new name, so the upload did not just keep the seeded file.
        assertFalse(newest.getName().equals("Backup_scanner_1000_" + Build.MODEL + ".zip"));
        // ISO_8859_1 maps every byte to one char, so the entry name stored in the zip can be found
        // in the raw bytes.
        assertTrue(new String(Files.readAllBytes(newest.toPath()), StandardCharsets.ISO_8859_1)
                .contains("scanner/doc1/page1.jpg"));
        assertEquals("someone@example.com", activity.preferences.getString("googledrivename", null));
    }

    @Test
    public void restoreUnzipsTheChosenBackupIntoTheScannerFolder() throws Exception {
        // A null content writes the default page text that the length check below expects.
        seedBackup("Backup_scanner_1000_" + Build.MODEL + ".zip", null);
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.restore_bt).performClick();
        signIn(activity);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // One seeded backup gives one row in the chooser list.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        File restored = new File(AppUtils.getFileDataPath(context), "scanner/doc9/page1.jpg");
        waitFor(restored::exists);
        // The length wait also covers a file that already exists but is still being written;
        // "restored page" is 13 bytes.
        waitFor(() -> restored.length() == "restored page".length());
    }

    @Test
    public void restoreWithAPlainFileAtTheRootStillRestoresTheScannerFolder() throws Exception {
        // notes.txt sits at the zip root, before the scanner entries.
        seedBackup("Backup_scanner_1000_" + Build.MODEL + ".zip", null, "notes.txt");
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.restore_bt).performClick();
        signIn(activity);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(0);

        File restored = new File(AppUtils.getFileDataPath(context), "scanner/doc9/page1.jpg");
        waitFor(() -> restored.length() == "restored page".length());
    }

    @Test
    public void autoBackupAlarmUploadsOnWifiAndSchedulesTheNextWeek() throws Exception {
        new File(AppUtils.getFileDataPath(context), "scanner").mkdirs();
        Files.write(new File(AppUtils.getFileDataPath(context), "scanner/a.jpg").toPath(), new byte[]{1, 2, 3});
        // No activity runs here, so the account is set up directly in AccountManager and the
        // preferences instead of through signIn.
        shadowOf(android.accounts.AccountManager.get(context))
                .addAccount(new android.accounts.Account("someone@example.com", "com.google"));
        context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                .putString("googledrivename", "someone@example.com").putBoolean("wifi_backup", true).commit();

        // Delivered directly with the auto-backup action, as the alarm would deliver it.
        new AlarmReceiver().onReceive(context, new Intent("TINYFAX_AUTO_BACKUP"));

        waitFor(() -> driveFolder.exists() && driveFolder.list().length == 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // The next run is set for local midnight.
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        // Whole days by integer division: a midnight trigger six to seven days ahead gives 6, for
        // example 6 days and 9 hours.
        long days = (alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 86400000L;
        assertEquals(6, days);
    }

    @Test
    public void autoBackupWaitsForWifiWhenSetToWifiOnly() throws Exception {
        new File(AppUtils.getFileDataPath(context), "scanner").mkdirs();
        Files.write(new File(AppUtils.getFileDataPath(context), "scanner/a.jpg").toPath(), new byte[]{1});
        shadowOf(android.accounts.AccountManager.get(context))
                .addAccount(new android.accounts.Account("someone@example.com", "com.google"));
        context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                .putString("googledrivename", "someone@example.com").putBoolean("wifi_backup", true).commit();
        setWifi(false);

        new AlarmReceiver().onReceive(context, new Intent("TINYFAX_AUTO_BACKUP"));
        // An absence cannot be polled, so the test waits a fixed 300 ms and runs pending
        // main-thread work once before checking.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Nothing in this test seeded the Drive folder, so its existence would mean an upload
        // happened.
        assertFalse(driveFolder.exists());
    }

    @Test
    public void turningAutoBackupOnSetsAWeeklyAlarmAndOffCancelsIt() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.auto_backup).performClick();
        signIn(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Asserted at once, without waitFor, so the alarm is expected as soon as the sign-in
        // result is delivered.
        assertNotNull(alarms.peekNextScheduledAlarm());
        long days = (alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 86400000L;
        assertEquals(6, days);

        activity.findViewById(R.id.auto_backup).performClick();
        // The second click turns auto backup off and must cancel the alarm.
        assertEquals(null, alarms.peekNextScheduledAlarm());
        // The default of true makes this pass only if false was actually written.
        assertFalse(activity.preferences.getBoolean("auto_backup", true));
    }

    /** Answers the Google sign-in screen that the click opened, as a person picking the account. */
    private static void signIn(BackupActivity activity) {
        // Throws a NullPointerException if the click started no activity for result.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty Intent with RESULT_OK is returned as the sign-in result.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    private void seedBackup(String name, String content, String... rootFiles) throws Exception {
        driveFolder.mkdirs();
        File zip = new File(driveFolder, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Root files are written first, each containing its own name.
            for (String rootFile : rootFiles) {
                out.putNextEntry(new ZipEntry(rootFile));
                out.write(rootFile.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            // A directory entry; putNextEntry closes the open entry before it starts the next one.
            out.putNextEntry(new ZipEntry("scanner/"));
            out.putNextEntry(new ZipEntry("scanner/doc9/page1.jpg"));
            out.write((content == null ? "restored page" : content).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File meta = new File(server.dataDir, "cloud/drive-meta.json");
        // Appends to the meta file by stripping its trailing brace and whitespace. After one call
        // it holds {"TinyfaxBackUp/a.zip": "file/tinyfax"}, and a second call turns that into one
        // object with two entries.
        String entries = meta.exists() ? new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8)
                .replaceAll("[{}\\s]+$", "") + ", " : "{";
        Files.write(meta.toPath(), (entries + "\"TinyfaxBackUp/" + name + "\": \"file/tinyfax\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi or mobile network.
     */
    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 tries 50 ms apart, about 15 seconds, idling the main looper each time so
        // that posted callbacks run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails with a message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
