/*
 * Lets the user browse either a Google Drive account (read-only scope) or a Dropbox account,
 * chosen by app.isSelected, and lists folders plus files whose type or name marks them as images,
 * PDF, HTML or text. onCreate picks the backend, signs in or reuses stored credentials, then
 * starts a background listing thread. Each listing thread hands its results to the main thread,
 * which swaps the adapter data. Drive navigation relies on the growing cache allDriveFiles, on
 * parentIds (whose first entry is taken as the root id) and on currentFolder/parentId, while
 * Dropbox navigation rebuilds dropboxPath from pathSegments. Download progress flows from
 * writeFileWithProgress through handler to progressBar, and the final message either broadcasts
 * the downloaded path or opens Activity_Detail.
 */
package com.example.faxtest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.base.StatusBarActivity;
import broadcast.LocalBroadcastHelper;
import app.callbacks.DriveItemClickListener;
import app.net.CloudServer;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.example.faxtest.adapter.RoundProgressBarWidthNumber;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields are public, and the activity itself is handed to DriveItemClickListener in onCreate, so
 * item clicks work on this shared state.
 */
public class Activity_GoogleDrive extends StatusBarActivity {
	
	public Toolbar toolbar;
	public LinearLayout loadingLayout;
	public TextView emptyText;
	/**
	 * Static, so it is shared by every instance; loadDriveFiles reads it on a worker thread, so it
	 * must be built before any listing starts.
	 */
	public static Drive driveService = null;
	public ListView listView = null;
	public Dialog progressDialog;
	/**
	 * Divisor for download percentages in writeFileWithProgress; it is unboxed there, so it must
	 * be set before a download begins.
	 */
	public Long fileSize;
	/**
	 * Distinct parent ids of listed files, in first-seen order; the first listing is of "root", so
	 * index 0 holds the real root folder id that navigateUp and refreshDriveList compare against.
	 */
	public ArrayList parentIds = null;
	
	public Context appContext;
	public boolean atRoot = true;
	public MyApplication app;
	
	public SharedPreferences prefs;
	public boolean dropboxLinked;
	public GoogleSignInClient signInClient;
	public GoogleAccountCredential credential;

	public String dropboxPath = "/";
	public FileOutputStream outputStream;
	/**
	 * driveFiles is what the list shows for the current folder; allDriveFiles accumulates every
	 * file listed so far and lets refreshDriveList rebuild a folder without a network call.
	 */
	public ArrayList<File> driveFiles = new ArrayList();
	public ArrayList allDriveFiles = new ArrayList();
	public DriveAdapter driveAdapter;
	public DropboxAdapter dropboxAdapter;
	public String currentFolderName = null;
	public File currentFolder = null;
	/**
	 * Id of the folder being shown; written by the listing thread (parent of the last matched
	 * file) and by navigateUp, and read by refreshDriveList to pick cached children.
	 */
	public String parentId;
	public boolean downloading;
	public String storagePath;
	/**
	 * Dropbox folder names from the root down; the last one is used as the toolbar title and
	 * removing it moves one level up.
	 */
	public ArrayList<String> pathSegments=null;
	/**
	 * Set when Dropbox OAuth is started so onResume knows to load the root once the token arrives.
	 */
	public boolean pendingAuth=false;
	public ArrayList<Metadata> dropboxEntries = new ArrayList<Metadata>();
	/**
	 * 0 for the day look, 1 for night; both adapters pick row colours from it.
	 */
	public int themeMode=0;

	public RoundProgressBarWidthNumber progressBar;

	@SuppressLint({ "RestrictedApi" })
	@SuppressWarnings({"deprecation"})
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("TinyFax",
				Context.MODE_MULTI_PROCESS);
		int appTheme = prefs.getInt("app_theme", 0);
		// On Android Q and later the day layout is always used and the stored app_theme is
		// ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			setContentView(R.layout.drivelist);
			themeMode=0;
		}else{
			if (appTheme == 1) {
				this.setTheme(R.style.AppTheme_night);
				setContentView(R.layout.drivelist_night);
				themeMode=1;
			}else{
				setContentView(R.layout.drivelist);
				themeMode=0;
			}
		}
		appContext = this.getApplicationContext();
		parentIds = new ArrayList();

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		storagePath = AppUtils.getFileDataPath(this);

		// mkdir creates only the last directory of storagePath, so its parent has to exist
		// already.
		java.io.File file = new java.io.File(storagePath);
		if (!file.exists()){
			file.mkdir();
		}
		app = (MyApplication) getApplication();
		listView = findViewById(R.id.drivelistview);
		loadingLayout = findViewById(R.id.drivelistloading);
		emptyText = findViewById(R.id.drivelisttext);

		DriveItemClickListener listener = new DriveItemClickListener(this);
		listView.setOnItemClickListener(listener);
		
		// isSelected true means Google Drive; otherwise the Dropbox branch below runs.
		if (app.isSelected) {
			// google drive
			
				toolbar.setTitle(getResources().getString(R.string.googledriver));
			
			driveAdapter = new DriveAdapter(this.appContext);
			listView.setAdapter(driveAdapter);
			// if account is logged in
			String drivename = prefs.getString("googledrivename", null);
			// Email is requested because it is later saved as googledrivename, whose presence lets
			// the next launch skip the sign-in screen.
			GoogleSignInOptions gsio =
					new GoogleSignInOptions.Builder(
							GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestEmail()
							.requestScopes(new Scope(DriveScopes.DRIVE_READONLY))
							.build();

			signInClient = GoogleSignIn.getClient(this, gsio);
			// Sign-in is shown if either stored marker is missing; request code 3 lands in the
			// REQ_CODE_GET_ACCOUNTS branch of onActivityResult.
			if (!prefs.getBoolean("googledrive", false) || drivename == null) {
				// sign in account
				try {
					startActivityForResult(signInClient.getSignInIntent(), 3);
				} catch (Exception e) {
					Toast.makeText(Activity_GoogleDrive.this,
							getResources()
									.getString(R.string.no_google_account),
							Toast.LENGTH_LONG).show();
				}

			} else {
				// only query files
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
				// Stored markers exist but Google Play services has no cached account, so the user
				// must sign in again.
				if (account == null || account.getAccount() == null) {
					startActivityForResult(signInClient.getSignInIntent(), 3);
				} else {
					credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_READONLY));
					credential.setSelectedAccount(account.getAccount());
					driveService = buildDriveService(credential);
					loadDriveFiles("root");
				}
			}

		} else {
			
			toolbar.setTitle(getResources().getString(R.string.dropbox));
			
			// The token comes from prefs, or, right after returning from the Dropbox auth flow,
			// from Auth.getOAuth2Token, in which case it is saved with the dropbox flag so later
			// launches reuse it.
			String accessToken = prefs.getString("access-token",
					null);
			if (accessToken == null) {
				accessToken = Auth.getOAuth2Token();
				if (accessToken != null) {
					prefs.edit()
							.putString("access-token",
									accessToken)
							.commit();
					dropboxLinked = true;
					SharedPreferences pref = getSharedPreferences("TinyFax",
							MODE_PRIVATE);
					pref.edit().putBoolean("dropbox", true).commit();
					// The client is created only once per activity instance; an existing one is
					// kept.
					if (dropboxClient == null) {
						DbxRequestConfig config = CloudServer.dropboxConfig("dropbox/java-tutorial", "en_US");
						dropboxClient = new DbxClientV2(config,
								accessToken);
					}

				}
			} else {
				dropboxLinked = true;
				if (dropboxClient == null) {
					DbxRequestConfig config = CloudServer.dropboxConfig("dropbox/java-tutorial", "en_US");
					dropboxClient = new DbxClientV2(config, accessToken);
				}
			}
			if (dropboxLinked) {

				loadDropboxFolder(dropboxPath);
			} else {
				// The browser flow returns to this activity later; pendingAuth makes onResume load
				// the root listing then.
				Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
				pendingAuth=true;
			}

		}

	}

	/**
	 * Hides the list, shows the spinner, and on a worker thread pages through files.list for the
	 * folder; for "root" the query is "trashed=false and 'root' in parents". Paging continues
	 * while nextPageToken is non-empty, and any exception stops paging but still publishes
	 * whatever pages were gathered.
	 */
	public final void loadDriveFiles(String folderId) {
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {
				ArrayList items = new ArrayList();
				ArrayList driveItems = new ArrayList();
				String pageToken = null;
				do {

					FileList result;
					try {
						result = driveService.files().list()
								.setQ("trashed=false and " + "'" + 
										folderId + "' in parents")
								.setFields("nextPageToken, files(*)")
								.setSpaces("drive")
								.setPageToken(pageToken).execute();

						for (File f : result.getFiles()) {

							// Folders and images are matched by MIME type, the rest by a
							// case-sensitive name suffix, so a file named "A.PDF" is left out.
							if (f.getMimeType().contains("folder")
									|| f.getMimeType().contains("image")
									|| f.getName().endsWith(".pdf")
									|| f.getName().endsWith(".html")||f.getName().endsWith(".txt")) {

								driveItems.add(f);
								items.add(f);
								// The query may use the alias "root", but getParents returns the
								// real folder id; recording it here is what gives parentIds index
								// 0 the real root id.
								parentId=f.getParents().get(0);
								if (!parentIds.contains(parentId)) {
									parentIds.add(parentId);

								}

							}

						}
						pageToken = result.getNextPageToken();
					} catch (UserRecoverableAuthIOException e) {
						// Request code 2 routes the consent result to onActivityResult, which
						// rebuilds the service and lists the root again.
						startActivityForResult(e.getIntent(), 2);
						e.printStackTrace();
						pageToken = null;
					} catch (IOException e) {
						e.printStackTrace();
						pageToken = null;
					} catch (Exception e) {
						e.printStackTrace();
						pageToken = null;
					}
				} while (pageToken != null && pageToken.length() > 0);

				// allDriveFiles only grows and serves as a cache of every folder already listed.
				// driveFiles is replaced with the current folder's contents; the adapter takes the
				// new list in updateDriveView, on the main thread.
				allDriveFiles.addAll((ArrayList) driveItems.clone());

				// The cloned list becomes driveFiles while the working lists are cleared, so later
				// clears do not touch what is shown.
				driveFiles = (ArrayList) items.clone();
				driveItems.clear();
				items.clear();
				updateDriveView();

			}
		}.start();

	}

	/**
	 * Code 2 follows a consent screen raised while listing; on success the last signed-in account
	 * is reused, or sign-in is restarted if none is cached, and a non-OK result does nothing. Code
	 * 3 follows the sign-in screen; on success the root is listed and the email plus googledrive
	 * flag are saved so onCreate can skip sign-in next time, while a non-OK result only shows a
	 * toast.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		int REQ_CODE_GOOGLE_LOGIN = 2;
		int REQ_CODE_GET_ACCOUNTS = 3;
		if (requestCode == REQ_CODE_GOOGLE_LOGIN) {
			if (RESULT_OK == resultCode) {
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
				if (account == null || account.getAccount() == null) {
					startActivityForResult(signInClient.getSignInIntent(), REQ_CODE_GET_ACCOUNTS);
				} else {
					credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_READONLY));
					credential.setSelectedAccount(account.getAccount());
					driveService = buildDriveService(credential);
					loadDriveFiles("root");
				}
			}
		} else if (requestCode == REQ_CODE_GET_ACCOUNTS) {
			if (resultCode == RESULT_OK) {
				toolbar.setTitle(getResources().getString(R.string.googledriver));
				
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				try {
					GoogleSignInAccount account = task.getResult(ApiException.class);
					if (account != null) {
						String accountName = account.getEmail();
						credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_READONLY));
						credential.setSelectedAccount(account.getAccount());
						driveService = buildDriveService(credential);
						loadDriveFiles("root");

						prefs.edit()
								.putString("googledrivename", accountName)
								.commit();
						prefs.edit().putBoolean("googledrive", true).commit();
					} else {
						// No account came back, so there is nothing to browse and the activity
						// closes.
						finish();
					}
				} catch (ApiException e) {
					// The ApiException status code indicates the detailed failure reason.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this,
						"Failed to connect google drive.", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Gson parses JSON, the Android HTTP transport sends requests, and the credential acts as
	 * request initializer supplying the OAuth token. The root URL is read from the faxapp.server
	 * system property, with the literal as the default when it is unset.
	 */
	public final Drive buildDriveService(GoogleAccountCredential accountCredential) {
		final JsonFactory jsonFactory = new GsonFactory();
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				jsonFactory, accountCredential)
				.setRootUrl(System.getProperty("faxapp.server", "http://127.0.0.1:8765/")).build();
	}

	/**
	 * After updateDriveView, files is the same list object as driveFiles, so clearing or filling
	 * driveFiles changes what the adapter reports even before notifyDataSetChanged is called.
	 */
	public final class DriveAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<File> files;
		public View currentView;

		public DriveAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			files = new ArrayList<File>();
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public File getItem(int position) {
			// Positions past the end yield null; getView then draws a row with background only.
			if (files != null && files.size() > position)
				return files.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored; currentView is stored
		 * first because setIcon reads it, so setIcon only works inside getView after the inflate.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			File item = getItem(position);
			currentView = inflater.inflate(R.layout.skydrive_list_item, null,
					false);
			LinearLayout itemLayout = currentView.findViewById(R.id.item_view);
			LinearLayout line = currentView.findViewById(R.id.line);
			if (themeMode==1){
				itemLayout.setBackgroundColor(getResources().getColor(R.color.dark_theme_bg));
				line.setBackgroundColor(getResources().getColor(R.color.line_night));
			}else{
				itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
				line.setBackgroundColor(getResources().getColor(R.color.line));
			}

			
			if (item != null) {
				TextView nameTextView = currentView
						.findViewById(R.id.nameTextView);
				if (themeMode==1){
					nameTextView.setTextColor(getResources().getColor(R.color.text_color_night));
				}else{
					nameTextView.setTextColor(getResources().getColor(R.color.text_color));
				}
				nameTextView.setText(item.getName());

				// The icon is chosen by MIME type first, then by name suffix; folders keep the
				// layout's default typeface, while the other matched kinds switch to Roboto from
				// assets.
				if (item.getMimeType().contains("folder")) {

					setIcon(R.drawable.folder);
				} else if (item.getMimeType().contains("image")) {

					setIcon(R.drawable.img);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(), "fonts/Roboto.ttf"));
				} else if (item.getName().endsWith(".pdf")) {

					setIcon(R.drawable.pdf);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(), "fonts/Roboto.ttf"));
				} else if (item.getName().endsWith(".html")) {

					setIcon(R.drawable.code);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(), "fonts/Roboto.ttf"));
				} else if (item.getName().endsWith(".txt")) {

					setIcon(R.drawable.txt);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(), "fonts/Roboto.ttf"));
				}
			}

			return currentView;

		}
		
		/**
		 * The parameter is a drawable resource id applied to the icon of the row inflated last.
		 */
		public void setIcon(int dropbox) {
			ImageView icon = currentView.findViewById(R.id.skyDriveItemIcon);
			
			icon.setImageResource(dropbox);
		}
	}

	/**
	 * If the current folder's first parent is the root id at parentIds index 0, the root state is
	 * restored. Otherwise the parent is searched in the allDriveFiles cache and becomes
	 * currentFolder and parentId, which works when the user came down from the root, because every
	 * ancestor was listed on the way. Example: in root then A then B, at B the parent A is not the
	 * root, so A is found and shown; at A the parent is the root, so the root is shown.
	 */
	public final void navigateUp() {
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		if (currentFolder.getParents().get(0)
				.equals((String) parentIds.get(0))) {
			currentFolderName = null;
			currentFolder = null;
			atRoot = true;
		} else {

			for (File f : (ArrayList<File>) allDriveFiles) {
				if (currentFolder.getParents().size() > 0&&currentFolder.getParents().get(0).equals(f.getId())) {
					
					currentFolder=f;
					parentId=f.getId();
					currentFolderName=f.getName();
				}

			}
			atRoot = false;
		}
		refreshDriveList();
	}

	/**
	 * Rebuilds driveFiles from the cache. At the root it keeps files whose first parent is
	 * parentIds index 0. In a folder it keeps cached children of parentId if that id has appeared
	 * as a parent, meaning its contents were listed with at least one match; otherwise it fetches
	 * the folder again. An empty result shows emptyText instead of the list.
	 */
	public final void refreshDriveList() {
		emptyText.setVisibility(View.GONE);
		
		driveFiles.clear();
		if (currentFolder == null) {
			toolbar.setNavigationIcon(getResources().getDrawable(
					R.drawable.menubg));
			toolbar.setTitle(getResources().getString(R.string.googledriver));

			for (File f : (ArrayList<File>) allDriveFiles) {
				if (f.getParents().get(0)
						.equals((String) parentIds.get(0))) {
					

					driveFiles.add(f);
				}

			}
			
			
			
			if (driveFiles == null || driveFiles.size()<1){
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}else{
			updateDriveView();
			}

		} else {
			toolbar.setNavigationIcon(getResources().getDrawable(
					R.drawable.back));
			toolbar.setTitle(currentFolder.getName());

			if (parentIds.contains(parentId)) {

				for (File f : (ArrayList<File>) allDriveFiles) {
					
					if (f.getParents().get(0).equals(parentId)) {

						driveFiles.add(f);
					}

				}
				
				if (driveFiles == null || driveFiles.size()<1){
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}else{
				updateDriveView();
				}
			} else {
				loadDriveFiles(parentId);
			}

		}
	}

	/**
	 * Safe to call from the listing thread: the view and adapter changes are posted to the main
	 * thread, which is where the adapter takes driveFiles.
	 */
	public final void updateDriveView() {
		Activity_GoogleDrive.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				driveAdapter.files = driveFiles;
				driveAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Each Dropbox listing builds a fresh adapter around the entries it collected, so items never
	 * changes after construction.
	 */
	public final class DropboxAdapter extends BaseAdapter {
		public final LayoutInflater inflater;
		public final List<Metadata> items;
		public View currentView;

		public DropboxAdapter(Context context, List<Metadata> items) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Metadata getItem(int position) {
			if (items != null && items.size() > position)
				return items.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Metadata item = getItem(position);
			currentView = inflater.inflate(R.layout.skydrive_list_item, null,
					false);
			LinearLayout itemLayout = currentView.findViewById(R.id.item_view);
			LinearLayout line = currentView.findViewById(R.id.line);
			if (themeMode==1){
				itemLayout.setBackgroundColor(getResources().getColor(R.color.dark_theme_bg));
				line.setBackgroundColor(getResources().getColor(R.color.line_night));
			}else{
				itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
				line.setBackgroundColor(getResources().getColor(R.color.line));
			}
			
			
			if (item != null) {
				TextView nameTextView = currentView
						.findViewById(R.id.nameTextView);
				if (themeMode==1){
					nameTextView.setTextColor(getResources().getColor(R.color.text_color_night));
				}else{
					nameTextView.setTextColor(getResources().getColor(R.color.text_color));
				}
				nameTextView.setText(item.getName());

				// Folders are recognised by metadata type; the image case tests whether the name
				// contains "image", and other names by suffix, so a ".png" or ".jpg" file, which
				// the listing accepts, keeps the layout's default icon unless its name contains
				// "image".
				if (item instanceof FolderMetadata) {
					
					setIcon(R.drawable.folder);
				} else if (item.getName().contains("image")) {
					setIcon(R.drawable.img);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(),
							"fonts/Roboto.ttf"));
				} else if (item.getName().endsWith(".pdf")) {
					setIcon(R.drawable.pdf);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(),
							"fonts/Roboto.ttf"));
				} else if (item.getName().endsWith(".html")) {
					setIcon(R.drawable.code);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(),
							"fonts/Roboto.ttf"));
				} else if (item.getName().endsWith(".txt")) {
					setIcon(R.drawable.txt);
					nameTextView.setTypeface(Typeface.createFromAsset(
							appContext.getAssets(),
							"fonts/Roboto.ttf"));
				}
			}

			return currentView;

		}


		/**
		 * The parameter is a drawable resource id applied to the row inflated last by getView.
		 */
		public void setIcon(int dropbox) {

			ImageView icon = currentView.findViewById(R.id.skyDriveItemIcon);
			icon.setImageResource(dropbox);
		}

	}
	
	

	
	/**
	 * Shows an error dialog with only a cancel button, which just closes it.
	 */
	public final void showSizeLimitDialog() {
		AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error))
				.setMessage(getString(R.string.picSizeOverLimit))
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).create().show();
	}

	  /**
	   * Created in onCreate or onResume from the stored or newly obtained token; loadDropboxFolder
	   * needs it to be set.
	   */
	  public DbxClientV2 dropboxClient;


		public FileMetadata selectedMetadata;

		/**
		 * Copies the stream into the file in 1024-byte chunks and posts what=1 progress messages
		 * to the activity's handler. Percent is total*100/fileSize rounded half up: with fileSize
		 * 3000, after 1000 bytes 33.33+0.5 gives 33, after 2999 bytes 100.47 gives 100. Values
		 * above 100, which appear when more bytes arrive than fileSize, are not sent. The output
		 * stream is closed in finally, even on a read error, while the input stream is left to the
		 * caller.
		 */
		public static void writeFileWithProgress(Activity_GoogleDrive drive, java.io.File file, InputStream inputStream) throws IOException {
			OutputStream outputStream = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				long total = 0;
				int count;
				while ((count = inputStream.read(buffer)) != -1) {

					total += count;
					outputStream.write(buffer, 0, count);
					int progress = (int) ((total * 100D / drive.fileSize) + 0.5);

					Message message = new Message();
					message.arg1 = progress;
					message.what = 1;
					if (progress <= 100) {
						drive.handler.sendMessage(message);
					}

				}
				outputStream.flush();
			}finally {
				outputStream.close();
			}
		}

	/**
	 * what 0 dismisses the dialog; 10 dismisses it and then closes the activity after either
	 * broadcasting app.lastPath as "add_doc_pdf" (when app.hasChanged is set) or opening
	 * Activity_Detail; any other value sets progressBar, so createProgressDialog has to have run
	 * before progress is posted. The isFinishing check avoids dismissing a dialog of an activity
	 * that is already going away.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0 && msg.what != 10) {
				progressBar.setProgress(msg.arg1);
			} else if (msg.what == 0) {
				if (!isFinishing() && progressDialog != null
						&& progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} else if (msg.what == 10) {
				if (!isFinishing() && progressDialog != null
						&& progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (app.hasChanged) {
					String lastPath = app.lastPath;
					if (lastPath == null) {
						Toast.makeText(Activity_GoogleDrive.this,
								"Failed to download file.", Toast.LENGTH_LONG)
								.show();

					} else {
						Intent intent = new Intent();
						intent.setAction("add_doc_pdf");
						intent.putExtra("path", lastPath);
						LocalBroadcastHelper.getInstance(Activity_GoogleDrive.this).
								sendBroadcast(intent);
					}
				} else {
					Intent intent = new Intent(appContext, Activity_Detail.class);
					startActivity(intent);
				}
				finish();
			}
			super.handleMessage(msg);
		}

	};


	/**
	 * Stores the inflated progress bar in the field that handler updates and returns a
	 * non-cancelable dialog; it is not shown here.
	 */
	public final Dialog createProgressDialog(Context ctx) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.downloadprogress,
				null);
		progressBar = v.findViewById(R.id.id_progress02);
		Dialog dialog = new Dialog(ctx, R.style.loading_dialogtwo);
		dialog.setCancelable(false);
		dialog.setContentView(v, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	public String lastPath;

	/**
	 * Sets the title from the last path segment, or the Dropbox title at the root, then lists the
	 * folder on a worker thread. "/" is passed as "" because Dropbox API v2 names the root with an
	 * empty path. Pages are followed with listFolderContinue until getHasMore is false. All
	 * folders are kept, and files only when their name ends with .pdf, image, .png, .jpg, .html or
	 * .txt, case-sensitive.
	 */
	public final void loadDropboxFolder(String folderId) {
		if (pathSegments != null && pathSegments.size() > 0) {
			toolbar.setNavigationIcon(getResources().getDrawable(
					R.drawable.back));
			toolbar.setTitle(pathSegments.get(pathSegments.size()-1));
		} else {
			toolbar.setNavigationIcon(getResources().getDrawable(
					R.drawable.menubg));
			toolbar.setTitle(getResources().getString(R.string.dropbox));
		}
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		emptyText.setVisibility(View.GONE);
		new Thread(){
			public void run(){
				ArrayList items = new ArrayList();

				try {
					ListFolderResult result;
					if (folderId.equals("/")){
						result = dropboxClient.files()
								.listFolder("");
					}else{
						result = dropboxClient.files()
								.listFolder(folderId);
					}
					// Every page of the listing is gathered here; the list shown takes them on the
					// main thread.
					final ArrayList<Metadata> entries = new ArrayList<Metadata>();
					while (true) {
						for (Metadata metadata : result.getEntries()) {
							if (metadata instanceof FileMetadata) {
								FileMetadata fileMetadata = (FileMetadata) metadata;
								System.out.println(metadata.getPathLower()+ "  " + fileMetadata.getRev() + "   fillle");
								String folderName = metadata.getName();

								if (folderName.endsWith(".pdf") ||folderName.endsWith("image")
										|| folderName.endsWith(".png")
										|| folderName.endsWith(".jpg")
										|| folderName.endsWith(".html")||folderName.endsWith(".txt")) {
									
									items.add(metadata);
								}

							} else if (metadata instanceof FolderMetadata) {
								
								
								
								System.out.println(metadata.getPathLower()+ "  foledddd");
								items.add(metadata);
								

							}
						}
						// items holds one page at a time and is cleared after its entries are
						// copied, so entries ends up holding every page in order.
						entries.addAll((ArrayList)items.clone());

						items.clear();
						if (!result.getHasMore()) {
							break;
						}

						result = dropboxClient.files()
								.listFolderContinue(result.getCursor());
					}
					// Swapping dropboxEntries and building the adapter on the main thread keeps
					// the ListView from seeing a list change off its own thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dropboxEntries = entries;
							if(dropboxEntries!=null&&dropboxEntries.size()>=1){
								loadingLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								dropboxAdapter = new DropboxAdapter(appContext,
										dropboxEntries);
								listView.setAdapter(dropboxAdapter);

							}else{
								loadingLayout.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);
							}

						}
					});
				}catch (ListFolderErrorException e) {
					e.printStackTrace();
					showDropboxLoadFailed();
				} catch (DbxException e) {
					e.printStackTrace();
					showDropboxLoadFailed();
				}

			}
		}.start();

	}

	/**
	 * Hides the spinner and shows a toast; the list stays invisible as loadDropboxFolder left it.
	 */
	private void showDropboxLoadFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(Activity_GoogleDrive.this,
						"Failed to load Dropbox files.", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Back in Drive mode goes up a folder while below the root, else closes. In Dropbox mode it
	 * removes the last segment and rebuilds the path: ["Docs","Faxes"] becomes ["Docs"] and
	 * dropboxPath "/Docs/"; an empty list gives "/", the root. With no segments it closes. Other
	 * keys go to the superclass.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				if (app.isSelected) {
					if (!atRoot && currentFolderName != null) {
						navigateUp();
						return true;
					} else {
						finish();
						return true;
					}
				} else {
					if (pathSegments != null && pathSegments.size() >= 1) {
						pathSegments.remove(pathSegments.size()-1);
						dropboxPath = "/";
						for (int i = 0; i < pathSegments.size(); i++) {
							dropboxPath += pathSegments.get(i) + "/";
						}
						loadDropboxFolder(dropboxPath);
						return true;
					} else {
						this.finish();
						return true;

					}
				}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the same up-or-close logic as the back key to every menu item, then returns the
	 * superclass result.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		if (app.isSelected) {
			if (!atRoot && currentFolderName != null) {
				navigateUp();
			} else {
				finish();
			}
		}else {
			if (pathSegments != null && pathSegments.size() >= 1) {
				pathSegments.remove(pathSegments.size()-1);
				dropboxPath = "/";
				for (int i = 0; i < pathSegments.size(); i++) {
					dropboxPath = dropboxPath + pathSegments.get(i) + "/";
				}
				loadDropboxFolder(dropboxPath);
			} else {
				this.finish();

			}
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Runs after returning from the Dropbox browser flow: a newly issued token is saved, the
	 * dropbox flag set and a client built, replacing any existing one. The root listing is started
	 * only once, when pendingAuth from onCreate is still set.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		if (!app.isSelected) {
			String accessToken = prefs.getString("access-token",
					null);
			if (accessToken == null) {
				accessToken = Auth.getOAuth2Token();
				if (accessToken != null) {
					prefs.edit()
							.putString("access-token",
									accessToken)
							.commit();
					dropboxLinked = true;
					prefs.edit().putBoolean("dropbox", true).commit();
					DbxRequestConfig config = CloudServer.dropboxConfig("dropbox/java-tutorial", "en_US");
					dropboxClient = new DbxClientV2(config, accessToken);
				}
			} else {
				dropboxLinked = true;
			}

			if (pendingAuth && dropboxLinked) {
				loadDropboxFolder(dropboxPath);
				pendingAuth=false;
			}
		}

	}
	
	
	@Override
	public final void onDestroy() {
		
		
		super.onDestroy();
	}
}
