/*
 * Lists OneDrive folders and downloads a chosen file into the app's data folder. onCreate shows
 * the root via loadFolder, which throws UnsupportedOperationException while no session exists; in
 * that case a login task is dispatched, and its callback loads the root again. Folder taps push
 * onto folderStack and the toolbar's back button pops it. Downloads run through the client's
 * dispatcher and report back only through message codes to messageHandler. downloadFile sets
 * app.hasChanged and its callback sets app.lastPath; message 4 reads both to choose between
 * broadcasting the file and opening Activity_Detail.
 */
package com.example.faxtest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;
import com.example.faxtest.adapter.RoundProgressBarWidthNumber;
import com.onedrive.sdk.core.ClientException;

import app.adapter.SkyDriveListAdapter;
import app.net.api.ApiCallTask;
import app.net.api.ApiClient;
import auth.live.LiveAuthSession;
import app.base.StatusBarActivity;
import broadcast.LocalBroadcastHelper;
import app.callbacks.OneDriveLoadCallback;
import app.onedrive.DriveClient;
import convert.JsonConverter;
import executors.ClientHolder;
import app.resultreceiver.ResponseParser;
import executors.ResultDispatcher;
import app.common.IntentFactory;
import app.onedrive.ClientProvider;
import app.onedrive.DriveClientImpl;
import app.onedrive.DriveRequestContext;
import app.onedrive.LoginTask;
import app.onedrive.OneDriveItem;
import app.util.AppUtils;
import app.util.OneDriveAuth;
import app.util.OneDriveCallback;
import app.util.ResultCallback;
import app.convert.DocumentConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Stack;

public class Activity_OneDrive extends StatusBarActivity {
    /**
     * Holds the process-wide OneDriveAuth singleton taken in onCreate; its currentSession stays
     * null until login succeeds, and both loadFolder and downloadFile read the session from it.
     */
    public OneDriveAuth clientHolder;

    // 根文件夹 ID，默认 "root"
    public String rootFolderId = "root";

    // 历史栈保存文件夹名称和 ID
    public Stack<OneDriveItem> folderStack;

    // UI 组件
    public Toolbar toolbar;
    public ListView listView;
    public LinearLayout loadingLayout;
    public SkyDriveListAdapter adapter;
    public SharedPreferences prefs;
    public MyApplication app;
    /**
     * Replaced by message 2 (spinner) or message 3 (progress ring); closed by message 4 or by the
     * download failure callback.
     */
    public Dialog progressDialog;
    /**
     * Set to 1 only on API levels below 29 with "app_theme" set to 1; the adapter gets it so rows
     * can use the matching style.
     */
    public int nightMode = 0;
    /**
     * Assigned only when message 3 builds its dialog; message 5 writes to it, and downloads send 5
     * only in the case that also sent 3.
     */
    public RoundProgressBarWidthNumber progressBar;
    public static final int IDLE_CODE = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * worker callbacks can post codes here and the dialogs are built on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 download failed, 1 file too large, 2 conversion spinner, 3 progress ring, 5
            // progress percent, 4 download finished.
            switch (msg.what) {
                case IDLE_CODE:
                    Toast.makeText(Activity_OneDrive.this, "File not found.", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_OneDrive.this);
                    builder.setTitle(Activity_OneDrive.this.getString(R.string.error));
                    builder.setMessage(Activity_OneDrive.this.getString(R.string.picSizeOverLimit));
                    builder.setNegativeButton(Activity_OneDrive.this.getResources().getString(R.string.cancel), null);
                    builder.create().show();
                    break;
                default:
                    switch (msg.what) {
                        case 2:
                            progressDialog = ProgressDialog.show(Activity_OneDrive.this, null, getResources().getString(R.string.to_pdf));

                            break;
                        case 3:
                            LayoutInflater inflater = LayoutInflater.from(Activity_OneDrive.this);
                            View v = inflater.inflate(R.layout.downloadprogress, null);
                            progressBar = (RoundProgressBarWidthNumber) v.findViewById(R.id.id_progress02);
                            progressDialog = new Dialog(Activity_OneDrive.this, R.style.loading_dialogtwo);// 创建自定义样式dialog
                            progressDialog.setCancelable(false);//'按返回键'不取消对话框
                            progressDialog.setContentView(v,
                                    new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                            progressDialog.show();
                            break;
                        case 4:
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // hasChanged is true for .pdf, .html and .txt names, so the path is
                            // broadcast with "add_doc_pdf" and this screen closes; any other file
                            // type opens Activity_Detail, which gets no extras here.
                            if (app.hasChanged) {
                                Intent intent = IntentFactory.create("add_doc_pdf");
                                intent.putExtra("path", app.lastPath);
                                LocalBroadcastHelper.getInstance(Activity_OneDrive.this).sendBroadcast(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(Activity_OneDrive.this, Activity_Detail.class);
                                startActivity(intent);
                            }
                            break;
                        case 5:
                            // arg1 is a whole percentage from 0 to 100, computed in the download
                            // parser.
                            int currentProgress = msg.arg1;
                            progressBar.setProgress(currentProgress);
                            break;
                        default:
                            break;
                    }
            }
        }
    };
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int nightState = prefs.getInt("app_theme", 0);
        // The night theme must be set before setContentView, so it also picks the night layout;
        // from API 29 the normal layout is always used.
        if (Build.VERSION.SDK_INT < 29 && nightState == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.skydrive_night);
            nightMode = 1;
        } else {
            setContentView(R.layout.skydrive);
            nightMode = 0;
        }
        // 顶部 Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("OneDrive");
        toolbar.setNavigationIcon(getResources().getDrawable(2131231472));
        setSupportActionBar(toolbar);
        AppUtils.getFileDataPath(this);
        app = MyApplication.instance;
        Intent intent = getIntent();
        // 初始化历史栈
        folderStack = new Stack<>();
        // The root entry is pushed first, so the stack holds at least one item until the back
        // button pops it.
        OneDriveItem itemItem = new OneDriveItem();
        itemItem.name = "OneDrive";
        itemItem.id = rootFolderId;
        folderStack.push(itemItem);

        // UI 初始化
        loadingLayout = findViewById(R.id.drivelistloading);
        listView = findViewById(R.id.listView);
        adapter = new SkyDriveListAdapter(this, nightMode);
        listView.setAdapter(adapter);
        OneDriveAuth auth;
        // Creates the shared OneDriveAuth once under the class lock, so concurrent callers reuse
        // one instance.
        synchronized (OneDriveAuth.class) {
            if (OneDriveAuth.instance == null) {
                OneDriveAuth.instance = new OneDriveAuth();
            }
            auth = OneDriveAuth.instance;
        }
        clientHolder = auth;
        // After login the root is loaded, and "onedrive" is stored as true; commit writes it
        // synchronously.
        ResultCallback<Void> loginCallback = new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                loadFolder(rootFolderId);
                prefs.edit().putBoolean("onedrive", true).commit();
            }

            @Override
            public void onFailure(ClientException ex) {
                Toast.makeText(Activity_OneDrive.this,
                        getResources().getString(R.string.not_login) + " " + ex.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        };

        // With a stored session this loads at once; otherwise loadFolder throws before any request
        // is built and the catch branch logs in.
        try {
            loadFolder(rootFolderId);
        } catch (UnsupportedOperationException e) {
            // 还没有客户端时先登录，登录成功后在回调中加载文件夹
            synchronized (clientHolder) {
                OneDriveCallback sessionCallback = new OneDriveCallback(clientHolder, this, loginCallback);
                DriveClientImpl.ClientBuilder builder = new DriveClientImpl.ClientBuilder();
                // The builder is configured from the auth client and validated before its
                // dispatcher runs the login task; sessionCallback is expected to fill in the
                // session and then call loginCallback.
                builder.configure(clientHolder.buildClient());
                builder.client.validate();
                ClientHolder dispatcher = builder.client.executors;
                LoginTask loginTask = new LoginTask(builder, this, sessionCallback);
                ((ResultDispatcher) dispatcher).dispatch(loginTask);
            }
        }
        // 点击文件夹
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only folder items have a non-null folder field; everything else is treated as a
                // file.
                OneDriveItem selectedFolder = adapter.getItem(position);
                String nameName = selectedFolder.name;
                // A folder opens in place (the back button returns through folderStack); a file is
                // downloaded and handed on.
                if (selectedFolder.folder != null) {
                    folderStack.push(selectedFolder);
                    updateTitle(nameName);
                    loadFolder(selectedFolder.id);
                } else {
                    downloadFile(selectedFolder);
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 点击 Toolbar 返回按钮
        folderStack.pop();
        if (folderStack.empty()) {
            finish();
        } else {
            updateTitle(folderStack.peek().name);
            loadFolder(folderStack.peek().id);
        }

        return super.onOptionsItemSelected(item);
    }

    public final void loadFolder(String folderId){
        // The old rows are cleared and the loading view shown before the request, so the list
        // never mixes two folders.
        adapter.clear();
        loadingLayout.setVisibility(View.VISIBLE);
        DriveRequestContext driveRequestContext;
        ClientProvider clientProvider;
        synchronized (clientHolder) {
            // A null session means no login has completed; onCreate relies on this exception to
            // start the login flow.
            if (clientHolder.currentSession.get() == null) {
                throw new UnsupportedOperationException("Unable to generate a new service object");
            }
            clientProvider = clientHolder.currentSession.get();
        }
        OneDriveLoadCallback callback = new OneDriveLoadCallback(Activity_OneDrive.this,this);
        DriveClient config = clientProvider.createClient();
        // For the root this yields baseUrl + "/items/root"; any other folder uses its item id in
        // place of "root".
        String url = config.baseUrl + "/items" + "/" + folderId;
        ClientProvider requestClient = config.client;

        driveRequestContext = new DriveRequestContext(url, requestClient, Collections.unmodifiableList(new ArrayList<>()));
        // Fails with NullPointerException if the auth session carries no session object, before
        // anything is dispatched.
        Objects.requireNonNull(((LiveAuthSession) clientProvider.getAuthSession()).session);
        driveRequestContext.converters.add(new JsonConverter());
        driveRequestContext.httpMethod = 1;
        // 获取response
        ApiClient apiClient = requestClient.getClient();
        ClientHolder dispatcher = apiClient.holder;
        // The callback doubles as the body parser only when it implements ResponseParser;
        // otherwise null is passed and the task gets no custom parser.
        ApiCallTask task = new ApiCallTask(apiClient, driveRequestContext, OneDriveItem.class,
                ((Object) callback instanceof ResponseParser) ? (ResponseParser) (Object) callback : null, callback);
        ((ResultDispatcher) dispatcher).dispatch(task);
    }

    /**
     * Downloads a file item into the app's folder (message 1 over 20 MiB; 2 or 3 shows a dialog, 5
     * the progress, 4 hands the file on, 0 a failure). PDF, HTML and text files (the last two made
     * into PDFs) go back to the send screen; other files open in Activity_Detail.
     */
    public final void downloadFile(final OneDriveItem item) {
        // A size of exactly 20971520 bytes still downloads; only a larger size posts message 1 and
        // stops.
        if (item.size > 20971520L) {
            messageHandler.sendEmptyMessage(1);
            return;
        }
        final String name = item.name;
        // The suffix tests are case-sensitive, so "NOTES.TXT" is neither converted nor counted as
        // a PDF.
        final boolean convert = name.endsWith(".html") || name.endsWith(".txt");
        app.hasChanged = convert || name.endsWith(".pdf");
        messageHandler.sendEmptyMessage(convert ? 2 : 3);
        // Reads the same session that loadFolder used to list this item.
        ClientProvider clientProvider = clientHolder.currentSession.get();
        DriveClient client = clientProvider.createClient();
        DriveRequestContext request = new DriveRequestContext(client.baseUrl + "/items/" + item.id + "/content",
                client.client, Collections.unmodifiableList(new ArrayList<>()));
        // The file keeps its OneDrive name, so FileOutputStream overwrites an earlier download
        // with that name.
        final File target = new File(AppUtils.getFileDataPath(this), name);
        ResponseParser saver = new ResponseParser() {
            @Override
            public Object parse(InputStream in) throws IOException {
                // The whole body is buffered in memory first, because text files are read twice
                // (charset detection, then conversion).
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                    total += n;
                    if (!convert && item.size > 0) {
                        // Progress multiplies before dividing: 512000 of 1024000 bytes gives
                        // 512000*100/1024000 = 50. Converted files skip it, since they show the
                        // spinner rather than the ring, and size 0 is skipped to avoid dividing by
                        // zero.
                        messageHandler.obtainMessage(5, (int) (total * 100 / item.size), 0).sendToTarget();
                    }
                }
                in.close();
                // Only the last dot is replaced: "notes.v2.txt" becomes "notes.v2.pdf", and a name
                // without a dot gets ".pdf" appended.
                String pdfName = (name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name) + ".pdf";
                if (name.endsWith(".html")) {
                    // The converter's return value becomes the result that onSuccess casts to
                    // String and stores as lastPath.
                    return DocumentConverter.convertHtmlStream(new ByteArrayInputStream(bytes.toByteArray()), pdfName, Activity_OneDrive.this);
                } else if (name.endsWith(".txt")) {
                    // Each pass reads a new ByteArrayInputStream over the buffered bytes, so
                    // detection does not consume the input used for conversion.
                    String charset = DocumentConverter.detectCharset(new ByteArrayInputStream(bytes.toByteArray()));
                    return DocumentConverter.textToPdf(Activity_OneDrive.this, new ByteArrayInputStream(bytes.toByteArray()), pdfName, charset);
                }
                // Files that are not converted are saved unchanged, and their path becomes the
                // result.
                try (FileOutputStream out = new FileOutputStream(target)) {
                    bytes.writeTo(out);
                }
                return target.getPath();
            }
        };
        ApiClient apiClient = clientProvider.getClient();
        // The saver parses the response body, and its returned path goes to onSuccess.
        ApiCallTask task = new ApiCallTask(apiClient, request, String.class, saver, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object path) {
                // lastPath must be set before message 4 is sent, because the handler reads it from
                // app.
                app.lastPath = (String) path;
                messageHandler.sendEmptyMessage(4);
            }

            @Override
            public void onFailure(ClientException ex) {
                // The dialog is closed here because message 0 only shows the toast.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                messageHandler.sendEmptyMessage(IDLE_CODE);
            }
        });
        ((ResultDispatcher) apiClient.holder).dispatch(task);
    }

    public final void updateTitle(String title) {
        // Only the literal "root" restores the "OneDrive" title and the first icon; every other
        // title shows the folder name with the second icon.
        if (title.equals("root")) {
            toolbar.setTitle("OneDrive");
            toolbar.setNavigationIcon(getResources().getDrawable(2131231472));
        } else {
            toolbar.setTitle(title);
            toolbar.setNavigationIcon(getResources().getDrawable(2131231460));
        }
    }
}
