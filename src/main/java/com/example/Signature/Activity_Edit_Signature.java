/*
 * Shows a screen where the user draws a signature on a LinePathView, chooses between two stroke
 * modes and three stroke widths, and saves the drawing as a PNG. onCreate picks the night or day
 * layout from the stored app_theme value and makes sure the Signature folder exists under the app
 * data path. It then restores the last stroke mode and width from the TinyFax preferences; onClick
 * commits each new choice so the next opening starts from it. The save menu item crops and writes
 * the drawing through LinePathView.saveBitmap. It then either returns the file path to the caller
 * as a result or opens AddSignatureActivity, depending on the add_first_sig extra.
 */
package com.example.Signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.base.StatusBarActivity;

/**
 * Serves as the click listener for all six tool layouts, so onClick tells them apart by view id.
 */
public class Activity_Edit_Signature extends StatusBarActivity implements View.OnClickListener {

    /**
     * Layouts receive the clicks; the matching image views show the current choice, by swapping
     * images for the mode and by a color filter for the width.
     */
    public RelativeLayout penLayout, pencilLayout, smallLayout, mediumLayout, largeLayout, clearLayout;
    public ImageView penImage,pencilImage,smallImage,mediumImage,largeImage;
    /**
     * Both point at the TinyFax preferences; the editor is created once in onCreate and reused by
     * every onClick, which commits after each change.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Ends with a slash so the save handler can append a file name directly.
     */
    public String savePath;
    public LinePathView lineView;

    //开关专用，表明上一页是否是首次添加签名
    public boolean firstSignature = false;

    /**
     * Kept so the save handler can reuse the launching intent, with all its extras, to start
     * AddSignatureActivity.
     */
    public Intent intent;

    /**
     * Passed to LinePathView.init as its context whenever the stroke mode is applied.
     */
    public Activity_Edit_Signature activity ;
    /**
     * 1 when the night layout was loaded; every icon and tint choice below branches on it.
     */
    public int nightTheme = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read before any layout is inflated, because setTheme below only affects views inflated
        // after it.
        SharedPreferences theme_sharedPreferences_1 = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int theme_code_1 = theme_sharedPreferences_1.getInt("app_theme", 0);
        super.onCreate(savedInstanceState);
        // The night layout is used only below API level 29 with app_theme 1; on 29 and above the
        // day layout is always loaded and nightTheme stays 0.
        if (Build.VERSION.SDK_INT<29&&theme_code_1 == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.edit_signature_activity_night);
            nightTheme = 1;
        }else {
            setContentView(R.layout.edit_signature_activity);
            nightTheme = 0;
        }

        activity = Activity_Edit_Signature.this;
        savePath = AppUtils.getFileDataPath(Activity_Edit_Signature.this) + "/Signature/";
        prefs = this.getSharedPreferences(
                "TinyFax", MODE_PRIVATE);
        editor = prefs.edit();

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intent = getIntent();
        // Without the extra, firstSignature keeps its false default, so saving returns a result
        // instead of starting a new screen.
        if(intent.hasExtra("add_first_sig")){
            firstSignature = intent.getBooleanExtra("add_first_sig",false);
        }
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        lineView = findViewById(R.id.sign_view);
        ImageView showView = findViewById(R.id.sign_showview);
        penLayout = findViewById(R.id.edit_signature_pen);
        pencilLayout = findViewById(R.id.edit_signature_pencil);
        smallLayout = findViewById(R.id.edit_signature_color_small);
        mediumLayout = findViewById(R.id.edit_signature_color_medium);
        largeLayout = findViewById(R.id.edit_signature_color_large);
        clearLayout = findViewById(R.id.edit_signature_clear);
        penImage = findViewById(R.id.edit_signature_pen_imageview);
        pencilImage = findViewById(R.id.edit_signature_pencil_imageview);
        smallImage = findViewById(R.id.edit_signature_color_small_imageview);
        mediumImage = findViewById(R.id.edit_signature_color_medium_imageview);
        largeImage = findViewById(R.id.edit_signature_color_large_imageview);
        ImageView clearImageView = findViewById(R.id.edit_signature_clear_imageview);

        penLayout.setOnClickListener(this);
        pencilLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        mediumLayout.setOnClickListener(this);
        largeLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);

        // Value 0 selects pen mode (setCanvasCode(true), brush helper) and 1 pencil mode (plain
        // path); any other stored value leaves the icons and lineView as the layout and
        // constructor set them. setCanvasCode must come before init, because init only applies the
        // round cap, round join and helper paint when canvasCode is already true.
        if(prefs.getInt("sign_pen_or_pencil", 0) == 0) {
            // pen selected: highlighted pen icon, plain pencil icon
            if (nightTheme == 1) {
                penImage.setImageResource(2131231587);
                pencilImage.setImageResource(2131231589);
            } else {
                penImage.setImageResource(2131231586);
                pencilImage.setImageResource(2131231588);
            }

            lineView.setCanvasCode(true);
            lineView.init(activity);
        }else if(prefs.getInt("sign_pen_or_pencil", 0) == 1){
            // pencil selected: plain pen icon, highlighted pencil icon
            if (nightTheme == 1) {
                penImage.setImageResource(2131231585);
                pencilImage.setImageResource(2131231591);
            } else {
                penImage.setImageResource(2131231584);
                pencilImage.setImageResource(2131231590);
            }

            lineView.setCanvasCode(false);
            lineView.init(activity);
        }

        // sign_xiantiao_index maps 0, 1 and 2 to stroke widths 6, 10 and 20; the default 1 gives
        // 10, the same as LinePathView's starting width. The chosen icon is tinted and the other
        // two are cleared, so one size looks selected.
        if(prefs.getInt("sign_xiantiao_index", 1) == 0){
            if (nightTheme == 1) {
                smallImage.setColorFilter(getResources().getColor(R.color.text_color_night));
            } else {
                smallImage.setColorFilter(getResources().getColor(R.color.pen_chose));
            }
            mediumImage.setColorFilter(null);
            largeImage.setColorFilter(null);
            lineView.setPaintWidth(6);
        }else if(prefs.getInt("sign_xiantiao_index", 1) == 1){
            if (nightTheme == 1) {
                mediumImage.setColorFilter(getResources().getColor(R.color.text_color_night));
            } else {
                mediumImage.setColorFilter(getResources().getColor(R.color.pen_chose));
            }
            smallImage.setColorFilter(null);
            largeImage.setColorFilter(null);
            lineView.setPaintWidth(10);
        }else if(prefs.getInt("sign_xiantiao_index", 1) == 2){
            if (nightTheme == 1) {
                largeImage.setColorFilter(getResources().getColor(R.color.text_color_night));
            } else {
                largeImage.setColorFilter(getResources().getColor(R.color.pen_chose));
            }
            smallImage.setColorFilter(null);
            mediumImage.setColorFilter(null);
            lineView.setPaintWidth(20);
        }

    }

    /**
     * Uses reflection to call setOptionalIconsVisible(true) on a menu whose class is named
     * MenuBuilder, so overflow items show their icons; any reflection failure is only logged and
     * the menu opens unchanged.
     */
    @SuppressLint("RestrictedApi")
    public final boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            if(menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible",
                            Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Inflates menu_save, whose save item is matched by id in onOptionsItemSelected.
     */
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen and saves nothing.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            if (item.getItemId() == R.id.save) {
                // The name is the current time as yyyyMMddHHmmssSSS, 17 digits down to the
                // millisecond; Locale.US keeps the digits ASCII whatever the device locale.
                Timestamp times = new Timestamp(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
                String imageName = sdf.format(times);
                // When nothing has been drawn since the last clear or resize, getTouched is false,
                // and the screen closes without writing a file or setting a result.
                if (lineView.getTouched()) {
                    try {
                        String saveFilePath = savePath + "signature_" + imageName;
                        lineView.saveBitmap(saveFilePath);
                        // For a normal edit, the saved path goes back to the caller as result code
                        // -1 (RESULT_OK) under the path extra. For a first signature, the
                        // launching intent is redirected to AddSignatureActivity and started; the
                        // saved path is not added to it.
                        if(!firstSignature) {
                            Intent i_back = new Intent(Activity_Edit_Signature.this,
                                    AddSignatureActivity.class);
                            i_back.putExtra("path", saveFilePath);
                            setResult(-1, i_back);
                        }else{
                            intent.setClass(this, AddSignatureActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Back closes the screen without saving, like the up arrow.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        // Mode and width clicks update lineView at once and commit the choice so onCreate restores
        // it next time; the clear click changes only the drawing.
        switch (v.getId()) {
            case R.id.edit_signature_pen:
                editor.putInt("sign_pen_or_pencil",0);
                editor.commit();
                if (nightTheme == 1) {
                    penImage.setImageResource(2131231587);
                    pencilImage.setImageResource(2131231589);
                } else {
                    penImage.setImageResource(2131231586);
                    pencilImage.setImageResource(2131231588);
                }
                lineView.setCanvasCode(true);
                lineView.init(activity);
                break;
            case R.id.edit_signature_pencil:
                editor.putInt("sign_pen_or_pencil",1);
                editor.commit();
                lineView.setCanvasCode(false);
                lineView.init(activity);
                if (nightTheme == 1) {
                    penImage.setImageResource(2131231585);
                    pencilImage.setImageResource(2131231591);
                } else {
                    penImage.setImageResource(2131231584);
                    pencilImage.setImageResource(2131231590);
                }
                break;
            // The three width cases mirror the restore logic in onCreate and must keep its
            // index-to-width mapping: index 0 gives 6, index 1 gives 10, index 2 gives 20.
            case R.id.edit_signature_color_small:
                if (nightTheme == 1) {
                    smallImage.setColorFilter(getResources().getColor(R.color.text_color_night));
                } else {
                    smallImage.setColorFilter(getResources().getColor(R.color.pen_chose));
                }

                mediumImage.setColorFilter(null);
                largeImage.setColorFilter(null);
                lineView.setPaintWidth(6);
                editor.putInt("sign_xiantiao_index",0);
                editor.commit();
                break;
            case R.id.edit_signature_color_medium:
                if (nightTheme == 1) {
                    mediumImage.setColorFilter(getResources().getColor(R.color.text_color_night));
                } else {
                    mediumImage.setColorFilter(getResources().getColor(R.color.pen_chose));
                }

                smallImage.setColorFilter(null);
                largeImage.setColorFilter(null);
                lineView.setPaintWidth(10);
                editor.putInt("sign_xiantiao_index",1);
                editor.commit();
                break;
            case R.id.edit_signature_color_large:
                if (nightTheme == 1) {
                    largeImage.setColorFilter(getResources().getColor(R.color.text_color_night));
                } else {
                    largeImage.setColorFilter(getResources().getColor(R.color.pen_chose));
                }
                smallImage.setColorFilter(null);
                mediumImage.setColorFilter(null);
                lineView.setPaintWidth(20);
                editor.putInt("sign_xiantiao_index",2);
                editor.commit();
                break;
            case R.id.edit_signature_clear:
                // canvas is null until onSizeChanged has run after layout, so clearing does
                // nothing before then.
                if (lineView.canvas != null) {
                    // Resetting touched means a save right after clearing closes the screen
                    // without writing a file.
                    lineView.touched = false;
                    lineView.paint.setColor(lineView.penColor);
                    // PorterDuff CLEAR sets every pixel of the backing bitmap to transparent,
                    // whatever color is passed. That matches the default backColor, so
                    // saveBitmap's crop still treats cleared areas as background.
                    lineView.canvas.drawColor(lineView.backColor, PorterDuff.Mode.CLEAR);
                    lineView.paint.setColor(lineView.penColor);
                    lineView.invalidate();
                }
                break;
            default:
                break;
        }
    }

}
