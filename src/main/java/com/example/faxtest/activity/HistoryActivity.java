/*
 * Lists earlier fax recipients from the local Faxinfo table and also lets the user pick a phone
 * contact instead. onCreate opens the database, attaches a HistoryAdapter to the RecyclerView and
 * starts LoadHistoryThread. That thread reads distinct title and number pairs into items off the
 * main thread, then signals UpdateHandler to copy them into the adapter. The areaCode, faxNum and
 * recipient extras decide which row is pre-selected. The contact menu item requests READ_CONTACTS
 * (code 230); on grant a contact picker opens (607), and the picked name and number go back to the
 * caller with result code 600 before the screen finishes.
 */
package com.example.faxtest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;

import app.adapter.HistoryAdapter;
import app.base.AppSettingsClickListener;
import app.base.ContactsPermissionListener;
import app.base.NoOpDialogClickListener;
import app.base.StatusBarActivity;
import permission.PermissionCompat;
import app.db.FaxDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends StatusBarActivity {
    public RecyclerView recyclerView;
    public HistoryAdapter adapter;
    /**
     * The handler is created with the activity, so its no-argument constructor binds it to the
     * main thread's Looper, and handleMessage runs where views may be changed.
     */
    public UpdateHandler handler = new UpdateHandler();
    public SQLiteDatabase mDatabase;
    public Uri contactUri;
    /**
     * Position in items of the row matching the launching intent. It stays -1 when no row matches
     * and is passed to the adapter as selectedPosition.
     */
    public int selectedIndex = -1;
    /**
     * Replaced in onCreate by the intent extras, so a missing extra leaves null here. The loader's
     * equals calls and null checks accept that.
     */
    public String areaCode = "";
    public String faxNum = "";
    public String recipient = "";

    /**
     * Holds HashMap rows keyed number, title and recipient. The loader thread fills it, and the
     * handler reads it only after the thread posts its message.
     */
    public ArrayList items;
    public ArrayList<String> seenKeys;//存储号码，用于判断是否相同
    /**
     * A Thread can be started only once, so the start() in onCreate is the only load. Reloading
     * would need a new instance.
     */
    public LoadHistoryThread loader = new LoadHistoryThread();
    public LinearLayout noHistoryView;

    /**
     * Becomes 1 only below Android Q when the saved app_theme is 1. It is handed to the
     * HistoryAdapter constructor.
     */
    public int nightMode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences("TinyFax", MODE_PRIVATE);

        // Below Android Q the app's own theme preference can select the night layout; from Q on,
        // the standard layout is always used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int app_theme = sharedPreferences.getInt("app_theme", 0);
            if (app_theme == 1) {
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.history_layout_night);
                nightMode = 1;
            } else {
                setContentView(R.layout.history_layout);
                nightMode = 0;
            }
        } else {
            nightMode = 0;
            setContentView(R.layout.history_layout);
        }


        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        areaCode = intent.getStringExtra("areaCode");
        faxNum = intent.getStringExtra("faxNum");
        recipient = intent.getStringExtra("recipient");

        FaxDatabaseHelper faxDatabaseHelper = new FaxDatabaseHelper(HistoryActivity.this);
        // Stays open for the activity's lifetime; the loader thread queries it.
        mDatabase = faxDatabaseHelper.getWritableDatabase();

        items = new ArrayList();
        seenKeys = new ArrayList();
        noHistoryView = (LinearLayout) this.findViewById(R.id.no_history);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycle_view);
        adapter = new HistoryAdapter(HistoryActivity.this, nightMode);
        LinearLayoutManager manager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.listener = new HistoryItemListenerImpl(this);

        // Started only after items, the adapter and the empty-state view exist, because the
        // handler message it sends touches all three.
        loader.start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 240 leads straight into the contact picker. Every other OK result,
            // including 607, is read as a contact URI.
            if (requestCode == 240) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 607);
            } else {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                contactUri = uri;
                ContentResolver contentResolver = getContentResolver();
                // Only the first row of the contact query is read. Its display name and _ID select
                // the phone rows fetched next.
                Cursor cursor = managedQuery(uri, null, null, null, null);
                cursor.moveToFirst();
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null);
                String faxNumber = "";
                // When a contact has several phone numbers the loop keeps the last one; with none,
                // faxNumber stays empty.
                while (phone.moveToNext()) {
                    faxNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("number", faxNumber);
                // The caller receives a faxinfo bundle with the number, a fixed title of "1" and
                // the contact name, under result code 600 rather than RESULT_OK.
                bundle.putString("title", "1");
                bundle.putString("recipient", contactName);
                intent.putExtra("faxinfo", bundle);
                setResult(600, intent);
                finish();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.contact:
                // onRequestPermissionsResult handles the answer under this request code, 230.
                PermissionCompat.requestPermissions(HistoryActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                        230);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 230:
                // An empty grantResults array, which Android delivers when the request is
                // cancelled, counts as a denial here.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent2, 607);


                } else {

                    // When PermissionCompat reports no rationale to show, the positive button
                    // leads to AppSettingsClickListener. Otherwise it offers another request
                    // through ContactsPermissionListener. The negative button does nothing in both
                    // dialogs.
                    if (!PermissionCompat.shouldShowRequestPermissionRationale(HistoryActivity.this, Manifest.permission.READ_CONTACTS)) {
                        String message = HistoryActivity.this.getResources().getString(R.string.set_permissions_contact);

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HistoryActivity.this);
                        builder.setMessage(message);
                        builder.setNegativeButton(HistoryActivity.this.getResources().getString(R.string.not_now), new NoOpDialogClickListener());
                        builder.setPositiveButton(HistoryActivity.this.getResources().getString(R.string.go_set), new AppSettingsClickListener(HistoryActivity.this));
                        builder.create().show();
                    } else {
                        String message = HistoryActivity.this.getResources().getString(R.string.permissions_contact);

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HistoryActivity.this);
                        builder.setMessage(message);
                        builder.setNegativeButton(HistoryActivity.this.getResources().getString(R.string.not_now), new NoOpDialogClickListener());
                        builder.setPositiveButton(HistoryActivity.this.getResources().getString(R.string.tryag), new ContactsPermissionListener(HistoryActivity.this));
                        builder.create().show();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The row listener of the adapter: HistoryItemClickListener reaches this screen through it.
     */
    public static final class HistoryItemListenerImpl implements HistoryAdapter.HistoryItemListener {
        public final HistoryActivity this$0;

        public HistoryItemListenerImpl(HistoryActivity activity) {
            this.this$0 = activity;
        }
    }

    /**
     * Runs on the main thread after the loader finishes. It toggles the empty-state view, replaces
     * the adapter's rows and applies selectedIndex before redrawing.
     */
    private class UpdateHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not read; any message triggers a full refresh.
            if (items.size() <= 0) {
                noHistoryView.setVisibility(View.VISIBLE);
            } else {
                noHistoryView.setVisibility(View.GONE);
            }
            HistoryAdapter adapter = HistoryActivity.this.adapter;
            ArrayList items = HistoryActivity.this.items;
            // The adapter's list is cleared and refilled from items, then notifyDataSetChanged
            // redraws every row at once.
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.selectedPosition = HistoryActivity.this.selectedIndex;
            adapter.notifyDataSetChanged();


        }
    }


    /**
     * Reads sent history newest first and keeps only the first row for each title and number pair.
     * It also records which kept row matches the intent's areaCode, faxNum and recipient.
     */
    private class LoadHistoryThread extends Thread {
        public final void run() {
            seenKeys.clear();
            // Rows flagged isDelete or toTrash, and rows with status 0, are left out; "is not"
            // still keeps rows where those columns are NULL. Sorting by date descending makes each
            // kept row the most recent use of its pair.
            Cursor cursor = mDatabase
                    .rawQuery("select number, tittle, recipient, date from" + " Faxinfo where isDelete is not 1 and toTrash is not 1 " +
                            "and status is not 0 order by date desc", null);
            // moveToFirst runs only when at least one row exists, so the do-while never reads an
            // empty cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String number = cursor.getString(0);
                    String tittle = cursor.getString(1);
                    String recipient = cursor.getString(2);
                    // Rows with a null title or number are skipped. Both are trimmed before use,
                    // while recipient is kept exactly as stored.
                    if (tittle != null) {
                        final String title = tittle.trim();
                        if (number != null) {
                            number = number.trim();
                            // The key joins title and number with a space and ignores recipient.
                            // So rows ("1", "123", "Ann") and ("1", "123", "Bob") give one entry,
                            // the newer one.
                            String key2 = title + " " + number;
                            if (!HistoryActivity.this.seenKeys.contains(key2)) {
                                String idempotent = key2;
                                HistoryActivity.this.seenKeys.add(idempotent);
                                HashMap item = new HashMap<>();
                                item.put("number", number);
                                item.put("title", title);
                                item.put("recipient", recipient);
                                HistoryActivity.this.items.add(item);
                                // Matching title and number means matching the key, so at most one
                                // kept row can pass this test. Only the newest row for that pair
                                // is compared by recipient. A stored null recipient matches only
                                // when the intent's recipient is null or blank.
                                if (title.equals(areaCode) && number.equals(faxNum)) {
                                    if (recipient != null) {
                                        if (recipient.equals(HistoryActivity.this.recipient)) {
                                            HistoryActivity.this.selectedIndex = HistoryActivity.this.items.size() - 1;
                                        }
                                    } else if (HistoryActivity.this.recipient == null || HistoryActivity.this.recipient.trim().length() <= 0) {
                                        HistoryActivity.this.selectedIndex = HistoryActivity.this.items.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // By this point items and selectedIndex are complete, and the handler applies them on
            // the main thread.
            HistoryActivity.this.handler.sendEmptyMessage(-1);
        }
    }

}
