/*
 * Drives a Box folder browser around currentFolderId and a stack of parent ids. fetchFolder puts a
 * loading row in the list and queues the fetch on the single-thread executor through
 * ResendClickListener.PickerTask. The reply comes back as a local broadcast, which fetchedReceiver
 * turns into rows, ignoring replies for any folder no longer shown. A tap on a folder pushes the
 * current id before fetching and Back pops it; a tap on a file shows a progress dialog and queues
 * a DownloadTask on the same executor. onCreate must authenticate the Box client before the first
 * fetch.
 */
package com.pridenix;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appxy.tinyfax.R;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxandroidlibv2.manager.ThumbnailManager;
import com.box.boxandroidlibv2.viewdata.BoxListItem;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.example.faxtest.MyApplication;
import com.example.faxtest.adapter.RoundProgressBarWidthNumber;

import java.io.File;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

/**
 * Browses the signed-in Box account from its top folder ("0"); tapping a folder opens it, tapping
 * a file downloads it into the app's folder and DownloadListener hands it on.
 */
public class FilePickerActivity extends AppCompatActivity {
    public BoxClient boxClient;
    public int navigationSource;
    public LocalBroadcastManager broadcaster;
    public Dialog progressDialog;
    public RoundProgressBarWidthNumber progressBar;
    public MyApplication faxDocument;
    public String saveDirectory;
    public BoxAndroidFolder selectedItem;
    public BoxListAdapter adapter;
    /**
     * Compared with each broadcast's folder id, so only the reply for the folder shown fills the
     * list.
     */
    public String currentFolderId = "0";
    /**
     * Ids to go back to; empty at the top folder, where Back leaves the screen.
     */
    public final Stack<String> parentIds = new Stack<>();
    /**
     * Shared by folder fetches (PickerTask) and downloads, so they run one at a time in the order
     * they were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final BroadcastReceiver fetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply for a folder the user has already left, for example after Back, is dropped.
            if (!currentFolderId.equals(intent.getStringExtra("PickerActivity_FolderId"))) {
                return;
            }
            // Removes the loading row for both outcomes.
            adapter.clear();
            // A failed fetch leaves the list empty and shows not_login.
            if (!intent.getBooleanExtra("PickerActivity_ArgSuccess", false)) {
                Toast.makeText(FilePickerActivity.this, R.string.not_login, Toast.LENGTH_LONG).show();
                return;
            }
            // The fetched folder arrives as a parcelable under this key; its name becomes the
            // title and its entries become the rows.
            selectedItem = intent.getParcelableExtra("PickerActivity_Folde");
            TextView title = findViewById(R.id.customTitle);
            title.setText(selectedItem.getName());
            for (BoxItem item : selectedItem.getItemCollection().getEntries()) {
                adapter.add(new BoxListItem(item, item.getId()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faxDocument = (MyApplication) getApplication();
        // The trailing slash lets DownloadTask append the file name directly.
        saveDirectory = AppUtils.getFileDataPath(this) + "/";
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Registered before the first fetch, so no reply is missed; onDestroy unregisters it.
        broadcaster.registerReceiver(fetchedReceiver, new IntentFilter("PickerActivity_FetchedFolder"));
        initViews();
        int theme = getSharedPreferences("TinyFax", MODE_PRIVATE).getInt("app_theme", 0);
        adapter = createAdapter(new ThumbnailManager(new File(getCacheDir(), "box")), theme);
        ListView listView = getPickerListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BoxListItem item = adapter.getItem(position);
                if (item.getType() == BoxListItem.TYPE_BOX_FOLDER_ITEM) {
                    // Pushed before the fetch, so Back returns to the folder being left.
                    parentIds.push(currentFolderId);
                    fetchFolder(item.getBoxItem().getId());
                } else if (item.getType() == BoxListItem.TYPE_BOX_FILE_ITEM) {
                    // Rows that are neither folders nor files, such as the loading row, do nothing
                    // when tapped.
                    download((BoxAndroidFile) item.getBoxItem());
                }
            }
        });

        boxClient = new BoxAndroidClient();
        try {
            boxClient.authenticate();
        } catch (AuthFatalFailureException e) {
            // On a fatal auth failure box is recorded as false and the screen closes before any
            // fetch.
            getSharedPreferences("TinyFax", 0).edit().putBoolean("box", false).commit();
            Toast.makeText(this, R.string.not_login, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // box is recorded as true only after authenticate returned.
        getSharedPreferences("TinyFax", 0).edit().putBoolean("box", true).commit();
        fetchFolder(currentFolderId);
    }

    public void initViews() {
        setContentView(R.layout.boxandroidlibv2_layout_file_picker);
        TextView title = findViewById(R.id.customTitle);
        title.setText(getTitle());
    }

    public ListView getPickerListView() {
        return findViewById(R.id.PickerListView);
    }

    /** Sent as the sdk_source query parameter when a folder is fetched. */
    public String getChooserType() {
        return "file_chooser";
    }

    public BoxListAdapter createAdapter(ThumbnailManager thumbnailManager, int theme) {
        return new ResendClickListener.BaseItemListAdapter(this, thumbnailManager, theme);
    }

    /** Shows a loading row and fetches the folder; fetchedReceiver fills the list. */
    public void fetchFolder(String folderId) {
        // Set first so that fetchedReceiver accepts only this folder's reply; clearing the list
        // drops the previous folder's rows.
        currentFolderId = folderId;
        adapter.clear();
        // The row wraps the running FutureTask and is keyed task_ plus the folder id, for example
        // task_0 for the top folder.
        adapter.add(new BoxListItem(new ResendClickListener.PickerTask(this).fetch(folderId), "task_" + folderId));
    }

    public void download(BoxAndroidFile file) {
        View v = LayoutInflater.from(this).inflate(R.layout.downloadprogress, null);
        progressBar = v.findViewById(R.id.id_progress02);
        progressDialog = new Dialog(this, R.style.loading_dialogtwo);
        // Cannot be cancelled by the user; it stays up until the download ends or fails.
        progressDialog.setCancelable(false);
        progressDialog.setContentView(v, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressDialog.show();
        // Queued behind any fetch or download that is still pending.
        executor.execute(new DownloadTask(this, file));
    }

    @Override
    public void onBackPressed() {
        if (parentIds.isEmpty()) {
            super.onBackPressed();
        } else {
            fetchFolder(parentIds.pop());
        }
    }

    @Override
    public void onDestroy() {
        broadcaster.unregisterReceiver(fetchedReceiver);
        // shutdown lets tasks already queued finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    /** Downloads one file into saveDirectory; DownloadListener shows the progress and hands it on. */
    public static final class DownloadTask implements Runnable {
        public final FilePickerActivity activity;
        public final BoxAndroidFile boxFile;
        public final String fileName;

        public DownloadTask(FilePickerActivity activity, BoxAndroidFile boxFile) {
            this.activity = activity;
            this.boxFile = boxFile;
            this.fileName = boxFile.getName();
        }

        @Override
        public void run() {
            // The path is saveDirectory plus the Box file name, so the file keeps the name it has
            // in Box.
            File target = new File(activity.saveDirectory + boxFile.getName());
            try {
                activity.boxClient.getFilesManager().downloadFile(boxFile.getId(), target,
                        new DownloadListener(this, target), null);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure only the dialog opened by download is closed.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
            }
        }
    }
}
