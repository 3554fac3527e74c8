/*
 * An activity for picking images from the device's albums. Albums are loaded off the main thread
 * by LocalAlbumLoadTask on creation and again once media permission is granted. The title bar
 * opens a bottom dialog listing the albums, and choosing one swaps the grid's image list. Tapping
 * a thumbnail toggles it in the application-wide cachedItems list, which is cleared on creation;
 * that list numbers the picks in order and drives the preview of the newest pick. The import
 * button returns RESULT_OK and leaves the picks in cachedItems. On API 34 and above a banner
 * offers to request READ_MEDIA_IMAGES when it is not granted.
 */
package com.example.faxtest.view.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;

import app.convert.Album;
import app.convert.AppSettingsListener;
import app.convert.ImageAlbumLoader;
import app.convert.MediaItem;
import app.convert.NoOpClickListener;
import app.convert.StoragePermissionListener;
import app.crop.BitmapUtils;
import app.util.AppUtils;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class LocalAlbumDetail extends AppCompatActivity implements View.OnClickListener, LocalAlbumLoadTask.LoadCallback {
    /**
     * Images of the album shown in the grid; it is replaced as a whole when another album is
     * chosen and then handed to galleryAdapter.
     */
    public ArrayList<MediaItem> folderImages = null;
    public GalleryAdapter galleryAdapter;
    public ArrayList<Album> albumFolders = new ArrayList<>();

    public GridView gridView;
    public MyApplication app;
    public TextView importView;
    public TextView mainTitleView;
    public ImageView previewView;
    public RelativeLayout mainTitleLayout;
    public Toolbar toolbar;
    public RelativeLayout fullAccessLayout;
    public TextView fullAccessButton;
    /**
     * Pixel limit for the album dialog's height, set in onCreate to 70% of the screen height.
     */
    public int maxDialogHeight;
    /**
     * Index into albumFolders of the album shown in the grid; it is passed to FolderAdapter to
     * place the check mark.
     */
    public int selectedIndex;
    public int screenWidth;
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("local img res", requestCode + "  " + resultCode);
        // Only request 803 triggers a reload, and only when full or user-selected image access is
        // now held; the task runs on the thread pool so loading does not block the main thread.
        if (requestCode == 803 && (AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_IMAGES") || AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"))) {
            new LocalAlbumLoadTask(new ImageAlbumLoader(this), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Three views share this handler: the full-access button requests READ_MEDIA_IMAGES, the
        // import button finishes with a result, and the title bar opens the album dialog; any
        // other id does nothing.
        if(id != R.id.full_access_btn){
            if(id != R.id.import_tv){
                if(id==R.id.main_title_rl){
                    View contentView = this.getLayoutInflater().inflate(R.layout.alaumfolderdailog,null);
                    Dialog albumDialog =  new Dialog(LocalAlbumDetail.this, R.style.MyDialog);
                    albumDialog.setContentView(contentView);
                    albumDialog.show();

                    Window window = albumDialog.getWindow();
                    window.getDecorView().setPadding(0,0,0,0);
                    // Clearing the decor padding and setting width to MATCH_PARENT (-1), height to
                    // WRAP_CONTENT (-2) and BOTTOM gravity turns the dialog into a full-width
                    // sheet along the bottom edge.
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = -1;

                    layoutParams.height = -2;
                    layoutParams.gravity = Gravity.BOTTOM;
                    window.setAttributes(layoutParams);
                    RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyleview);
                    LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout);


                    // A new adapter is built each time the dialog opens, so it starts from the
                    // current selectedIndex and albumFolders.
                    FolderAdapter folderAdapter = new FolderAdapter(LocalAlbumDetail.this, albumFolders,selectedIndex,screenWidth);
                    recyclerView.setLayoutManager(new LinearLayoutManager(LocalAlbumDetail.this));
                    recyclerView.setAdapter(folderAdapter);
                    folderAdapter.listener = new FolderAdapter.FolderSelectListener() {
                        @Override
                        public void onFolderSelected(int position) {
                            // Choosing an album updates both the activity's index and the
                            // adapter's index, then points the grid at that album's list; the grid
                            // is refreshed only if galleryAdapter already exists.
                            albumDialog.dismiss();
                            selectedIndex = position;
                            folderAdapter.selectedIndex = position;
                            folderAdapter.notifyDataSetChanged();
                            folderImages = albumFolders.get(selectedIndex).mediaItems;
                            mainTitleView.setText(albumFolders.get(selectedIndex).name);
                            ArrayList<MediaItem> images = folderImages;
                            if(images!=null){
                                GalleryAdapter adapter = galleryAdapter;
                                if(adapter!=null){
                                    adapter.images = images;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };
                    // The sheet's height is known only after layout, so it is checked on the first
                    // pre-draw pass.
                    ViewTreeObserver observer = linearLayout.getViewTreeObserver();
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Example: on a 2000 px tall screen maxDialogHeight is 1400, so a list
                            // that lays out at 1800 px gets a 1400 px window and scrolls inside
                            // it, while a shorter list keeps WRAP_CONTENT.
                            if(linearLayout.getHeight()>maxDialogHeight){
                                Window window = albumDialog.getWindow();
                                window.getDecorView().setPadding(0,0,0,0);
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                layoutParams.width = -1;
                                layoutParams.height = maxDialogHeight;
                                layoutParams.gravity = Gravity.BOTTOM;
                                layoutParams.width = -1;
                                window.setAttributes(layoutParams);

                            }
                            // Removing the listener makes this check run only once; returning
                            // false cancels this one drawing pass.
                            linearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
                }
            }else {
                // -1 is Activity.RESULT_OK, and the chosen images remain in app.cachedItems for
                // the caller.
                setResult(-1);
                finish();
            }
        }else {
            // Asks for full image access with request code 802; the answer arrives in
            // onRequestPermissionsResult, which does not look at the code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 802);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The column count is set to 3 whatever the new orientation.
        gridView.setNumColumns(3);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.local_album_detail);
        String str = MyApplication.faxNumber;
        toolbar = findViewById(R.id.album_detail_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.tiny_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.app = (MyApplication) getApplicationContext();
        ImageLoader instance = ImageLoader.getInstance();
        // The shared selection list lives on the application object, so clearing it here makes
        // each visit start with nothing selected; a null list is left as it is.
        ArrayList<MediaItem> arrayList = this.app.cachedItems;
        if(arrayList!=null){
            arrayList.clear();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         int  mHeightPixels = displayMetrics.heightPixels;
         screenWidth = displayMetrics.widthPixels;
         // Integer math, e.g. a 2400 px tall screen gives 2400*7/10 = 1680 px.
         maxDialogHeight = mHeightPixels*7/10;


        Typeface mainTf = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.previewView =  (ImageView) findViewById(R.id.preview_iv);
        this.mainTitleLayout =  (RelativeLayout) findViewById(R.id.main_title_rl);
        this.mainTitleView =  (TextView) findViewById(R.id.mian_title_tv);
        this.gridView =  (GridView) findViewById(R.id.gridview);
        this.importView =  (TextView) findViewById(R.id.import_tv);


        this.fullAccessLayout =  (RelativeLayout) findViewById(R.id.full_access_rl);


        this.fullAccessButton =  (TextView) findViewById(R.id.full_access_btn);


        // On API 34 and above, the banner appears when full READ_MEDIA_IMAGES access is missing; 0
        // is View.VISIBLE.
        if (Build.VERSION.SDK_INT >= 34) {
            if (!AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_IMAGES")) {
                this.fullAccessLayout.setVisibility(0);
            }
        }

        this.fullAccessButton.setOnClickListener(this);

        this.importView.setTypeface(mainTf);

        this.mainTitleLayout.setOnClickListener(this);
        this.importView.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
        // The preview takes a third of the screen height, e.g. 600 px on an 1800 px screen.
        layoutParams.height = AppUtils.getScreenHeight(this)/3;
        previewView.setLayoutParams(layoutParams);


        // Albums load in the background, with this activity as the callback.
        new LocalAlbumLoadTask(new ImageAlbumLoader(this), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] strArr, @NonNull int[] iArr) {

        super.onRequestPermissionsResult(requestCode, strArr, iArr);



        // Every request code is handled the same way: with neither full nor user-selected access a
        // dialog explains, otherwise albums reload.
        if (!AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_IMAGES") && !AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            // When this is false, the system will not show its own prompt again, so the dialog
            // sends the user to app settings; when it is true, another request is possible, so the
            // dialog offers to try again.
            boolean showDialog = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_MEDIA_IMAGES");

            if(!showDialog){
                String message = getResources().getString(R.string.set_permissions_image);
                AlertDialog.Builder builderSelectImage = new AlertDialog.Builder(LocalAlbumDetail.this);
                builderSelectImage.setMessage(message);
                builderSelectImage.setNegativeButton(this.getResources().getString(R.string.not_now), new NoOpClickListener());
                builderSelectImage.setPositiveButton(this.getResources().getString(R.string.go_set), new AppSettingsListener(LocalAlbumDetail.this));
                builderSelectImage.create().show();
            }else {

                String message = getResources().getString(R.string.permissions_image);
                AlertDialog.Builder builderSelectImage = new AlertDialog.Builder(LocalAlbumDetail.this);
                builderSelectImage.setMessage(message);
                builderSelectImage.setNegativeButton(this.getResources().getString(R.string.not_now), new NoOpClickListener());
                builderSelectImage.setPositiveButton(this.getResources().getString(R.string.tryag), new StoragePermissionListener(this,LocalAlbumDetail.this));
                builderSelectImage.create().show();
            }






        } else {
            new LocalAlbumLoadTask(new ImageAlbumLoader(this), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

    }


    @Override
    public final void onResume() {
        super.onResume();
        // set up the image loader with a default configuration; a second init only logs a warning
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());

        // Repeated on every resume, so the banner appears whenever the activity comes back without
        // full access.
        if (Build.VERSION.SDK_INT >= 34) {
            if (!AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_IMAGES")) {
                fullAccessLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grid adapter for the current album's images. Selection is not stored per item but looked up
     * in app.cachedItems on every bind, so all cells agree after notifyDataSetChanged.
     */
    public final class GalleryAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<MediaItem> images;
        public DisplayImageOptions displayOptions;

        public final class ItemHolder {
            public TextView selectView;
            public ImageView thumbView;
            public ImageView backgroundView;
        }

        public GalleryAdapter(Context adapterContext, ArrayList<MediaItem> items) {
            context = adapterContext;
            images = items;
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // Memory cache only, RGB_565 bitmaps and no placeholder images, unlike FolderAdapter's
            // white placeholders.
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(false);
            Bitmap.Config config = Bitmap.Config.RGB_565;
            if (config != null) {
                optionsBuilder.bitmapConfig(config);
                int screenWidth = LocalAlbumDetail.this.screenWidth/4;
                optionsBuilder.displayer(new SimpleBitmapDisplayer());
                displayOptions = optionsBuilder.build();

                return;
            }
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }

        @Override
        public final int getCount() {
            return images.size();
        }

        @Override
        public final Object getItem(int i) {
            return images.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return 0;
        }

        @Override
        @SuppressLint({"InflateParams"})
        public final View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder itemHolder;
            // A recycled view is reused only if it carries an ItemHolder tag; otherwise a new cell
            // is inflated and tagged.
            if (view == null || view.getTag() == null) {
                itemHolder = new ItemHolder();
                // Inflated without a parent, so layout params from the XML root are not applied.
                View inflate = LocalAlbumDetail.this.getLayoutInflater().inflate(R.layout.list_gallary_image, null);
                itemHolder.thumbView = (ImageView) inflate.findViewById(R.id.imageView);
                itemHolder.backgroundView = (ImageView) inflate.findViewById(R.id.image_backgroud);
                itemHolder.selectView = (TextView) inflate.findViewById(R.id.item_select);
                inflate.setTag(itemHolder);
                view = inflate;
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }
            final MediaItem mediaItem = images.get(i);
            ImageLoader.getInstance().displayImage(mediaItem.uri, new ImageViewAware(itemHolder.thumbView), displayOptions);
            itemHolder.thumbView.setRotation(mediaItem.orientation);
            // The tag ties the badge to whichever item is currently bound to this recycled cell.
            itemHolder.selectView.setTag(mediaItem);
            // Selection order shows as a 1-based number, e.g. the item at index 1 of cachedItems
            // shows "2"; unselected cells get an empty badge.
            if (app.cachedItems.contains(mediaItem)) {
                itemHolder.selectView.setBackground(context.getResources().getDrawable(R.drawable.item_selected));
                itemHolder.selectView.setText(((app.cachedItems.indexOf(mediaItem) + 1) + ""));
            } else {
                itemHolder.selectView.setBackground(context.getResources().getDrawable(R.drawable.item_unselected));
                itemHolder.selectView.setText("");
            }
            // The highlight layer is visible only on cells whose item is selected.
            if (app.cachedItems.size() > 0) {
                if (app.cachedItems.contains(mediaItem)) {
                    itemHolder.backgroundView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.backgroundView.setVisibility(View.GONE);
                }
            } else {
                itemHolder.backgroundView.setVisibility(View.GONE);
            }
            itemHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles membership in the shared list; removing an earlier pick
                    // renumbers the later ones on the refresh below, e.g. picks 1, 2, 3 become 1,
                    // 2 after the first is removed.
                    if (app.cachedItems.contains(mediaItem)) {
                        app.cachedItems.remove(mediaItem);
                    } else {
                        app.cachedItems.add(mediaItem);
                    }
                    GalleryAdapter.this.notifyDataSetChanged(); // 刷新多选和取消选中的gridview
                    // The preview always shows the most recently added pick still in the list, and
                    // it is hidden once the list is empty.
                    int size = app.cachedItems.size();
                    if (size > 0) {
                        String str = app.cachedItems.get(size - 1).uri;
                        try {
                            // Decoding runs on the main thread during the click; on failure the
                            // stack trace is printed and the previous preview stays.
                            Bitmap _bitmap = BitmapUtils.decodeUri(GalleryAdapter.this.context,Uri.parse(str), 1000, 2000);
                            previewView.setVisibility(View.VISIBLE);
                            previewView.setImageBitmap(_bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        previewView.setVisibility(View.GONE);
                    }
                }
            });
            return view;
        }
    }
}
