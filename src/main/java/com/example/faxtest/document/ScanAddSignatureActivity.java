/*
 * Lets the user place signature images over one page and save the signed page. onCreate sizes the
 * page preview, loads the page bitmap and fills the bottom strip with thumbnails of the signature
 * files in signatureDir, ordered by FileNameComparator. Each placed signature is an overlay
 * inflated into contentLayout and tagged with its file path, and selectSignature makes only the
 * overlays with a given path editable. Save runs saveSignedPage on a single-thread executor, which
 * reports through resultHandler; that returns the new file's path as the result or shows a failure
 * toast, and finishes in both cases.
 */
package com.example.faxtest.document;

import compat.ContextExecutors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.base.StatusBarActivity;
import app.crop.BitmapUtils;
import app.document.listeners.SignatureToggleListener;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.Signature.Activity_Edit_Signature;
import com.example.Signature.SingleTouchView;
import com.example.faxtest.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanAddSignatureActivity extends StatusBarActivity implements View.OnClickListener {


    public MyApplication app;


    public RelativeLayout contentLayout;

    public ImageView addSignatureButton;

    public LinearLayout signatureContainer;

    public ContentLoadingProgressBar progressBar;

    /**
     * Paths of placed signatures; save starts the background job only when this list is non-empty,
     * otherwise it just finishes.
     */
    public ArrayList<String> selectedPaths;

    /**
     * signatureDir and the saved page both live under this folder.
     */
    public String baseDir;
    public String signatureDir;
    public ExecutorService executor;
    /**
     * 1 takes the page bitmap from app.thumbnail; any other value decodes the path extra and also
     * reads the folder and pageIndex extras.
     */
    public int type = 0;
    public String sourcePath;
    public String folderPath;
    public int pageIndex = 1;
    /**
     * Page image shown in previewImage; while it is null addSignatureOverlay adds nothing and
     * saveSignedPage reports failure.
     */
    public Bitmap sourceBitmap;


    public List<File> signatureFiles;
    public FileNameComparator fileComparator = new FileNameComparator();


    /**
     * Created during construction, so Looper.myLooper() gives the main looper and the messages
     * that saveSignedPage sends from the executor thread are handled on the UI thread.
     */
    public Handler resultHandler = new Handler(Looper.myLooper()) {
        @Override
        public final void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 0 carries the saved file path in obj and returns it as the "path" extra
                // with RESULT_OK.
                case 0: {
                    String path = msg.obj.toString();
                    Intent itt = new Intent();
                    itt.putExtra("path", path);
                    setResult(RESULT_OK, itt);
                    finish();
                }
                break;
                // what 1 shows the add_sign_failed toast and closes without setting a result.
                case 1: {
                    Toast.makeText(ScanAddSignatureActivity.this, getResources().getString(R.string.add_sign_failed), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    };

    public ImageView previewImage;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("TinyFax",Context.MODE_MULTI_PROCESS);
        int theme = sharedPreferences.getInt("app_theme",0);
        // The night theme and layout are used only below Android Q (API 29) and only when
        // app_theme is 1; from Q on, the normal layout is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (theme == 1){
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.add_signature_layout_night);
            }else {
                setContentView(R.layout.add_signature_layout);
            }
        }else {
            setContentView(R.layout.add_signature_layout);
        }

        app= MyApplication.instance;

        selectedPaths = new ArrayList<>();

        baseDir = AppUtils.getFileDataPath(this);
        signatureDir = baseDir + "/Signature/";

        // A single thread, so save jobs run in order and off the UI thread.
        executor = Executors.newSingleThreadExecutor();

        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("path");
        type = intent.getIntExtra("type", 0);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        addSignatureButton = findViewById(R.id.add_signature);
        contentLayout = findViewById(R.id.content_rl);

        previewImage = findViewById(R.id.listdecimage);
        signatureContainer = findViewById(R.id.signature_ll);
        progressBar = findViewById(R.id.progress);
        CardView cardView = findViewById(R.id.cardView);

        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();


        // Worked example: if H_PIXCELS is 1080 and 48dp is 144 px, the width is 936 and the A4
        // height 1323.
        int cardViewWidth = MyApplication.H_PIXCELS - AppUtils.dpToPx(this, 48.0F);


        // the page preview keeps the A4 aspect ratio (1 : 1.414)
        int cardViewHeight = (int) (cardViewWidth * 1.414);


        // If W_PIXCELS is 2340 and 236dp is 708 px, 1632 px remain, so a height of 1323 fits
        // unchanged.
        int availableHeight = MyApplication.W_PIXCELS - AppUtils.dpToPx(this, 236.0F);


        // When the A4 height does not fit, the height is clamped and the width recomputed from it,
        // so an available 1200 gives 1200 by 848.
        if (cardViewHeight > availableHeight) {

            cardViewHeight = availableHeight;

            cardViewWidth = (int) (cardViewHeight / 1.414);


        }


        layoutParams.width = cardViewWidth;

        layoutParams.height = cardViewHeight;


        cardView.setLayoutParams(layoutParams);


        if (type == 1) {

            sourceBitmap = app.thumbnail;


        } else {
            folderPath = intent.getStringExtra("folder");
            pageIndex = intent.getIntExtra("pageIndex", 1);

            // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
            // leaves previewImage unset and the strip unfilled.
            sourceBitmap= BitmapFactory.decodeFile(sourcePath);

        }
        if (sourceBitmap != null) {
            previewImage.setImageBitmap(sourceBitmap);

            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);


            File dir = new File(signatureDir);

            if (dir.exists()) {

                // listFiles returns null when the folder cannot be listed, so both null and empty
                // skip the strip.
                File[] signatures = dir.listFiles();

                if (signatures != null && signatures.length > 0) {

                    signatureFiles = Arrays.asList(signatures);

                    // Arrays.asList wraps the array, so the sort reorders it in place, with the
                    // largest number after "signature_" first.
                    Collections.sort(signatureFiles, fileComparator);



                    for (int i = 0, count = signatureFiles.size(); i < count; i++) {




                        // Each saved signature gets a 72dp-wide thumbnail with an 8dp left gap, a
                        // white background and a select tag of false, since none of them is placed
                        // on the page yet.
                        String path = signatureFiles.get(i).getPath();
                        ImageView imageBox = new ImageView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                AppUtils.dpToPx(this, 72.0F),
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        lp.setMargins(AppUtils.dpToPx(this, 8.0F), 0, 0, 0);
                        imageBox.setLayoutParams(lp);
                        // img_tag_path links the thumbnail to the overlays, whose own tag is the
                        // same path, and to the lookup in onCancel.
                        imageBox.setTag(R.id.img_tag_path, path);


                        imageBox.setTag(R.id.img_tag_select, false);

                        imageBox.setBackgroundColor(this.getResources().getColor(R.color.white));

                        imageBox.setImageBitmap(BitmapFactory.decodeFile(signatureFiles.get(i).getPath()));
                        signatureContainer.addView(imageBox);



                        imageBox.setOnClickListener(new SignatureToggleListener(this,imageBox,path));
                        imageBox.setOnLongClickListener(new DeleteFileLongClickListener(this, path, imageBox));
                    }

                }

            }
        }


        // On ACTION_DOWN every tagged overlay is made non-editable; returning false does not
        // consume the event.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int signatureCount = contentLayout.getChildCount();
                    if (signatureCount > 0) {
                        for (int i=0; i<signatureCount; ++i) {
                            View signatureView = contentLayout.getChildAt(i);
                            // Only overlays carry a path tag; other children are skipped.
                            if (signatureView.getTag() == null) {
                                continue;
                            }


                            SingleTouchView singleTouchView = signatureView.findViewById(R.id.signature_iv);

                            singleTouchView.setEditable(false);
                        }


                    }
                }


                return false;
            }
        });


        addSignatureButton.setOnClickListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {

                onBackPressed();
            }
            break;

            case R.id.save: {


                // With nothing placed, the screen just finishes without a result; otherwise the
                // progress bar stays up until resultHandler finishes the screen.
                if (selectedPaths.size() > 0) {
                    progressBar.setVisibility(View.VISIBLE);

                    executor.execute(this::saveSignedPage);
                } else {
                    finish();
                }


            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_signature) {


            File file = new File(signatureDir);
            if (file.exists()) {
                File[] files = file.listFiles();
                // Eight or more files in signatureDir block adding another: a dialog with the
                // delete_signature message is shown instead of the editor.
                if (files != null && files.length >= 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.delete_signature));
                    builder.setPositiveButton(getResources().getString(R.string.okey), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(ScanAddSignatureActivity.this, Activity_Edit_Signature.class);
                    // Request code 10 is the one onActivityResult checks for a new signature.
                    startActivityForResult(intent, 10);

                }
            } else {

                Intent intent = new Intent();
                intent.setClass(ScanAddSignatureActivity.this, Activity_Edit_Signature.class);
                startActivityForResult(intent, 10);

            }


        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        if (requestCode == 10 && resultCode == RESULT_OK) {

            // The editor returns the new signature file under "path"; it is recorded as placed and
            // its overlay is added before the thumbnail is built.
            String path = data.getStringExtra("path");



            selectedPaths.add(path);

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            addSignatureOverlay(bitmap, path);

            final ImageView imageBox = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    AppUtils.dpToPx(this, 72.0F), LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(AppUtils.dpToPx(this, 8.0F), 0, 0, 0);
            imageBox.setLayoutParams(lp);
            // The new thumbnail starts selected, with the sig_chose background, because its
            // overlay is already on the page.
            imageBox.setTag(R.id.img_tag_select, true);
            imageBox.setTag(R.id.img_tag_path, path);
            // setForceDarkAllowed(false) on API 29+ keeps forced dark mode from recoloring the
            // signature.
            if (Build.VERSION.SDK_INT>=29) {
                imageBox.setForceDarkAllowed(false);
            }
            imageBox.setImageBitmap(bitmap);

            imageBox.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sig_chose));
            // New signatures go to the front of the strip.
            if (signatureContainer.getChildCount() >0) {
                signatureContainer.addView(imageBox,0);
            }else {
                signatureContainer.addView(imageBox);
            }


            // A tap flips the thumbnail's highlight, then removes this path's overlay if one is
            // placed, or decodes the file and places it again if not; with no children in
            // contentLayout, only the highlight changes.
            imageBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int signatureCount = contentLayout.getChildCount();

                    boolean select = (boolean) imageBox.getTag(R.id.img_tag_select);
                    if (select) {
                        imageBox.setTag(R.id.img_tag_select, false);

                        imageBox.setBackgroundColor(getResources().getColor(R.color.white));

                    } else {
                        imageBox.setTag(R.id.img_tag_select, true);

                        imageBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.sig_chose));

                    }


                    if (signatureCount > 0) {
                        boolean exists = false;
                        for (int i = 0; i < signatureCount; ++i) {
                            View signatureView = contentLayout.getChildAt(i);
                            String tagPath = (String) signatureView.getTag();
                            if (tagPath == null) {
                                continue;
                            }


                            // Only the first overlay with this path is removed; the break keeps
                            // removeViewAt from shifting later indexes under the loop.
                            if (tagPath.equals(path)) {
                                exists = true;
                                contentLayout.removeViewAt(i);
                                selectedPaths.remove(path);
                                break;
                            }
                        }


                        if (!exists) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            addSignatureOverlay(bitmap, path);
                            selectedPaths.add(path);

                        }


                    } else {
                        return;
                    }
                }
            });

            // A long press opens the delete dialog for this file.
            imageBox.setOnLongClickListener(new DeleteLongClickListener(this, path, imageBox));
        }
    }

    /**
     * Makes overlays tagged with path editable and all other tagged overlays non-editable, so the
     * overlay just added or touched is the one being edited.
     */
    public final void selectSignature(String path) {
        int signatureCount = contentLayout.getChildCount();
        if (signatureCount > 0) {
            for (int i=0; i<signatureCount; ++i) {
                View signatureView = contentLayout.getChildAt(i);
                if (signatureView.getTag() == null) {
                    continue;
                }

                SingleTouchView singleTouchView = signatureView.findViewById(R.id.signature_iv);
                if (signatureView.getTag().equals(path)) {
                    singleTouchView.setEditable(true);
                } else {
                    singleTouchView.setEditable(false);
                }
            }


        }
    }

    /**
     * Add signature.
     */
    public final void addSignatureOverlay(Bitmap signatureBitmap, String signaturePath) {
        // Nothing is added unless both the page bitmap and the signature bitmap are present.
        if (sourceBitmap == null
                || signatureBitmap == null) return;

        View signatureView = LayoutInflater.from(this)
                .inflate(R.layout.signature_view, null);

        SingleTouchView singleTouchView = signatureView.findViewById(R.id.signature_iv);
        if(Build.VERSION.SDK_INT >= 29) {
            singleTouchView.setForceDarkAllowed(false);
        }
        // Selection, toggling, removal and saving all find this overlay, and reload its file,
        // through this path tag.
        signatureView.setTag(signaturePath);
        singleTouchView.setImageBitamp(signatureBitmap);		//set image
        // The cover image is a bitmap of the same size filled with the sig_bg color, handed to
        // SingleTouchView through setImageBitamp_fugai.
        Bitmap bm_fugai = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bm_fugai.eraseColor(ContextExecutors.getColor(this, R.color.sig_bg));
        singleTouchView.setImageBitamp_fugai(bm_fugai);
        int signatureWidth = signatureBitmap.getWidth();
        int signatureHeight = signatureBitmap.getHeight();
        int size = Math.max(signatureWidth, signatureHeight);		//选择一条边长
        // Example: for a 600x300 signature, if 170dp is 510 px, the scale is 510 / 600 = 0.85.
        float scale = 1.0f * AppUtils.dpToPx(this, 170.0F) / size;		//设置缩放比例
        //获取缩放比例
        float x_scale = 1f;
        float y_scale = 1f;
        // The overlay's current image-matrix scale, which saveSignedPage also reads back.
        Matrix mMatrix = singleTouchView.getImageMatrix();
        float[] mMatrixValue = new float[9];
        mMatrix.getValues(mMatrixValue);
        x_scale = mMatrixValue[Matrix.MSCALE_X];
        y_scale = mMatrixValue[Matrix.MSCALE_Y];


        float img_x_scale = 1f;
        float img_y_scale = 1f;
        // The FIT_CENTER scale of the page in previewImage, used to find the blank margin around
        // the page.
        Matrix img_Matrix = previewImage.getImageMatrix();
        float[] img_MMatrixValue = new float[9];
        img_Matrix.getValues(img_MMatrixValue);
        img_x_scale = img_MMatrixValue[Matrix.MSCALE_X];
        img_y_scale = img_MMatrixValue[Matrix.MSCALE_Y];


        int preview_height = sourceBitmap.getHeight();
        int preview_width = sourceBitmap.getWidth();

        int iv_bg_height = previewImage.getHeight();
        int iv_bg_width = previewImage.getWidth();


        // Example: a view 1270 px high showing a 2339 px high page at scale 0.5 leaves (1270 -
        // 1169.5) / 2 = 50.25 px above the page.
        float img_left = (iv_bg_width-preview_width*img_x_scale)/2;
        float img_top = (iv_bg_height-preview_height*img_y_scale)/2;


        // w and h start near the lower right corner of the view, 16dp and 24dp in and reduced by
        // the page margin; subtracting half the scaled signature size turns that corner into a
        // center point.
        float w = iv_bg_width-AppUtils.dpToPx(this, 16.0F)-img_left;
        float h = iv_bg_height-AppUtils.dpToPx(this, 24.0F)-img_top;

        w = w - signatureBitmap.getWidth()*x_scale*scale/2;
        h = h - signatureBitmap.getHeight()*y_scale*scale/2;
        
        // The box is 104dp wide, with a height that keeps the signature's ratio; the ratio is
        // integer arithmetic, so 600x300 gives 52dp and any fraction is dropped.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(this, 104.0F),
                AppUtils.dpToPx(this, 104 * signatureHeight / signatureWidth));
        singleTouchView.setLayoutParams(lp);
        singleTouchView.setImageScale(scale);


        singleTouchView.setCenterPoint(new PointF(w, h));
        RelativeLayout.LayoutParams lp_sv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The overlay fills contentLayout and sits over the page.
        contentLayout.addView(signatureView, lp_sv);

        // The new overlay is made editable and the others are not.
        selectSignature(signaturePath);
        singleTouchView.setOnSelectListener(new SingleTouchView.OnSelectListener() {
            @Override
            public final void onSelect() {
                selectSignature(signaturePath);
            }
        });
        // Cancel removes the overlay and its path, then clears the highlight of the first strip
        // thumbnail with the same path.
        singleTouchView.setOnCancelListener(new SingleTouchView.OnCancelListener() {
            @Override
            public final void onCancel() {
                removeSignature(signaturePath);

                int signatureCount = signatureContainer.getChildCount();
                if (signatureCount > 0) {
                    for (int i=0; i<signatureCount; ++i) {
                        ImageView signatureView = (ImageView) signatureContainer.getChildAt(i);
                        String path = (String) signatureView.getTag(R.id.img_tag_path);


                        if (path == null) {
                            continue;
                        }

                        if (path.equals(signaturePath)) {
                            signatureView.setTag(R.id.img_tag_select, false);

                            signatureView.setBackgroundColor(getResources().getColor(R.color.white));

                            break;
                        }
                    }


                } else {
                    return;
                }

            }
        });
    }

    /**
     * The save job, run on executor: draws every placed overlay onto a copy of sourceBitmap at the
     * page's own resolution (screen places and sizes divided by the FIT_CENTER scale of
     * previewImage, less its margins), writes it as a JPEG under baseDir/temp and posts what 0 with
     * the file's path to resultHandler, or what 1 when anything fails.
     */
    public final void saveSignedPage() {
        // Starts as the failure message and is replaced only once the file has been written.
        Message message = resultHandler.obtainMessage(1);
        try {
            float[] pageValues = new float[9];
            previewImage.getImageMatrix().getValues(pageValues);
            float pageScaleX = pageValues[Matrix.MSCALE_X];
            float pageScaleY = pageValues[Matrix.MSCALE_Y];
            float pageLeft = (previewImage.getWidth() - sourceBitmap.getWidth() * pageScaleX) / 2;
            float pageTop = (previewImage.getHeight() - sourceBitmap.getHeight() * pageScaleY) / 2;

            // The result is drawn on a mutable ARGB_8888 copy, leaving sourceBitmap as it was.
            Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (int i = 0, count = contentLayout.getChildCount(); i < count; i++) {
                View signatureView = contentLayout.getChildAt(i);
                if (signatureView.getTag() == null) {
                    continue;
                }
                SingleTouchView singleTouchView = signatureView.findViewById(R.id.signature_iv);
                Bitmap signature = BitmapFactory.decodeFile((String) signatureView.getTag());
                float[] sigValues = new float[9];
                singleTouchView.getImageMatrix().getValues(sigValues);
                Matrix sigMatrix = new Matrix();
                // Rotation plus a scale that converts the on-screen size to page pixels: for
                // example, matrix scale 1, getmScale 0.85 and page scale 0.5 give 1.7.
                sigMatrix.setRotate(singleTouchView.getmDegree());
                sigMatrix.preScale(sigValues[Matrix.MSCALE_X] * singleTouchView.getmScale() / pageScaleX,
                        sigValues[Matrix.MSCALE_Y] * singleTouchView.getmScale() / pageScaleY);
                Bitmap placed = Bitmap.createBitmap(signature, 0, 0, signature.getWidth(),
                        signature.getHeight(), sigMatrix, true);
                // The overlay's screen offset is moved into page pixels the same way: a left
                // distance of 300 with a 50 px margin at scale 0.5 lands at 500.
                canvas.drawBitmap(placed, (singleTouchView.getLeft_distance() - pageLeft) / pageScaleX,
                        (singleTouchView.gettop_distance() - pageTop) / pageScaleY, null);
            }
            // A null file keeps the failure message.
            File file = BitmapUtils.saveToTempFile(result, baseDir);
            if (file != null) {
                message = resultHandler.obtainMessage(0, file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent after success and after caught failures, so resultHandler closes the screen in
        // either case.
        resultHandler.sendMessage(message);
    }

    /**
     * Remove signature.
     */
    public final void removeSignature(String signaturePath) {
        // Removes only the first overlay tagged with this path and one copy of the path; calling
        // equals on signaturePath copes with untagged children, and when nothing matches,
        // selectedPaths is left as it is.
        int signatureCount = contentLayout.getChildCount();
        for (int i=0; i<signatureCount; ++i) {
            View signatureView = contentLayout.getChildAt(i);
            if (signaturePath.equals(signatureView.getTag())) {
                contentLayout.removeViewAt(i);
                selectedPaths.remove(signaturePath);
                break;
            }
        }
    }


}
