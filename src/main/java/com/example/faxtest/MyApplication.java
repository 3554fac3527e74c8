/*
 * Created once per process before any screen. onCreate publishes this object through the static
 * instance, builds the cloud database helper, opens the preference file, sizes an in-memory image
 * cache and starts the consent-region lookup. Screens pass data by writing these fields or setters
 * and reading them later, so values last until overwritten or the process ends, and nothing here
 * synchronizes access.
 */
package com.example.faxtest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.example.faxtest.AwTools.AwDbHelper;
import com.google.ads.consent.ConsentInformation;

import java.util.ArrayList;

import app.callbacks.AppsFlyerConsentListener;
import app.convert.MediaItem;
import app.crop.BitmapUtils;
import app.model.PdfRenderState;

/**
 * The app's Application: holds the process-wide state that screens hand to each other (the
 * picked image, crop points, page lists) and the static flags read across the app.
 */
public class MyApplication extends Application {

    /** Placeholder publisher id for the consent lookup (no real id is kept in the code). */
    private static final String CONSENT_PUBLISHER_ID = "YOUR_PUBLISHER_ID";

    /**
     * Set in onCreate; getInstance(Context) fills it from a context while it is still null.
     */
    public static MyApplication instance;
    /** Cloud database access; created in onCreate. */
    public static AwDbHelper dbHelper;

    public static String faxNumber;
    /** 1 when the account is banned. */
    public static int isBanned = 0;
    public static boolean isOldUser = false;
    /** Set by AppUtils.isOlderThanCutoff. */
    public static boolean isOldSubscriber = false;
    /** Holiday-sale state: -1 when no holiday sale runs (nothing in the app sets another value). */
    public static int holidayDay = -1;
    public static int holidayFlag = -1;
    /** -1 when no promotion window applies; see AppUtils.getPromotionPhase. */
    public static int promotionPhase = -1;

    public static int screenWidth;
    public static int screenHeight;
    public static int displayWidth;
    public static int displayHeight;
    /** The two numbers given to setScrSizes, in that order. */
    public static int W_PIXCELS;
    public static int H_PIXCELS;

    public static boolean isDmaRegion = false;
    public static boolean isDmaDialogShowing = false;
    public static boolean permissionDenied = false;
    public static boolean deviceIdUploaded = false;
    public static boolean tinyScannerInstalled = false;
    public static boolean detailOpen = false;
    public static String rootTag;
    public static String deviceIdShort;

    public SharedPreferences preferences;

    // Hand-over state between screens.
    public String lastPath;
    public Uri uri;
    public boolean hasChanged;
    /** true = Google Drive, false = Dropbox. */
    public boolean isSelected;
    public long count;
    public boolean hasCover;
    public boolean isEnabled;
    public boolean isPaused;
    public int screenSize;

    public Bitmap thumbnail;
    public Bitmap placeholder;
    public Bitmap preview;
    /** Crop corners (8 ints: x and y of four points). */
    public int[] pixels;
    public int[] data;
    public int displayMode;
    /** -1 = unset. */
    public int selectedIndex = -1;
    public float scaleX;
    public float scaleY;

    public ArrayList<String> paths;
    public ArrayList<String> names;
    public ArrayList<PdfRenderState> pageList;
    public ArrayList<PdfRenderState> recivedPages;
    public ArrayList<PdfRenderState> pendingPages;
    public ArrayList<PdfRenderState> currentPages;
    public ArrayList<PdfRenderState> totalPages;
    /**
     * The only list created up front; the other lists stay null until a screen assigns them.
     */
    public ArrayList<MediaItem> cachedItems = new ArrayList<>();

    /**
     * Maps keys to decoded page images; entry sizes are counted in kilobytes to match the limit
     * set in onCreate.
     */
    private LruCache<String, BitmapDrawable> memoryCache;

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getInstance(Context context) {
        // Falls back to the context's application object when called before onCreate ran; a null
        // context leaves the result null.
        if (instance == null && context != null) {
            instance = (MyApplication) context.getApplicationContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new AwDbHelper(this);
        // The same file name the screens open; MODE_MULTI_PROCESS makes later getSharedPreferences
        // calls reload the file if another process changed it.
        preferences = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);

        // An eighth of the heap, in kilobytes, for decoded page images.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // With a 256 MB heap the limit is 262144 KB / 8 = 32768 KB. Once cached pixel bytes pass
        // that, the least recently used images are dropped.
        memoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Integer division rounds down, so images under 1 KB count as zero, as does a
                // drawable without a bitmap.
                return bitmap == null ? 0 : bitmap.getByteCount() / 1024;
            }
        };

        // AppsFlyer starts once the consent region is known (see AppsFlyerConsentListener).
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[]{CONSENT_PUBLISHER_ID},
                new AppsFlyerConsentListener(this, consentInformation));
    }

    public void setScreenSize(int screenSize) {
        this.screenSize = screenSize;
    }

    public void setScrSizes(int first, int second) {
        W_PIXCELS = first;
        H_PIXCELS = second;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.lastPath = path;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    public void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void setHasCover(boolean hasCover) {
        this.hasCover = hasCover;
    }

    /** Callers pass the row's hasCover value here. */
    public void setIsclear(Boolean isClear) {
        // A null Boolean counts as false instead of throwing on unboxing.
        this.hasCover = isClear != null && isClear;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentPages(ArrayList<PdfRenderState> currentPages) {
        this.currentPages = currentPages;
    }

    public void setTotalpage(ArrayList<PdfRenderState> totalPages) {
        this.totalPages = totalPages;
    }

    public void clearItems() {
        // Empties the shared list in place, so anyone holding a reference to it also sees it
        // empty.
        cachedItems.clear();
    }

    public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return BitmapUtils.decodeSampledFile(path, reqWidth, reqHeight);
    }

    public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
        // Keeps the first drawable for a key: an existing entry is never replaced, and null keys,
        // null values and calls made before onCreate are ignored. The get call also marks an
        // existing entry as recently used.
        if (key != null && drawable != null && memoryCache != null && memoryCache.get(key) == null) {
            memoryCache.put(key, drawable);
        }
    }
}
