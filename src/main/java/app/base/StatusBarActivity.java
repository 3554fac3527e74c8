/*
 * Base activity that styles the system bars in onCreate and overlays a view sized to the status
 * bar at the top of the window. The bar style depends on the "app_theme" value in the "TinyFax"
 * preferences and on the Android version. Subclasses can recolour the overlay later through
 * setStatusBarColor.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appxy.tinyfax.R;

public class StatusBarActivity extends AppCompatActivity {
    /**
     * Null until onCreate has run setStatusBarBackground.
     */
    public View statusBarView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTranslucentStutasBar();
        setStatusBarBackground(R.color.full_transparent);
    }



    private void SetTranslucentStutasBar() {

        int SDK_INT = Build.VERSION.SDK_INT;

        Window w = getWindow();

        final SharedPreferences sp = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        int theme_mode = sp.getInt("app_theme", 0);

        // Dark theme (value 1) before Android 10 (API 29) uses fixed dark colours for both bars.
        // Every other case lays content out behind a status bar coloured statusbar_color.
        if (SDK_INT < 29 && theme_mode == 1) {

            w.setStatusBarColor(getResources().getColor(R.color.dark_theme_bg));
            w.setNavigationBarColor(getResources().getColor(R.color.actionbar_bg_night));
        } else {

            /* 清除透明状态栏 */
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // lay the content out behind the status bar
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            /* 添加Flag把状态栏设为可绘制模式 */
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            /* 设置状态栏颜色 */
            w.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
    }

    /**
     * 设置状态栏背景状态
     */
    private void setStatusBarBackground(int colorancat) {
        statusBarView = new View(this);
        statusBarView.setBackgroundColor(getResources().getColor(colorancat));
        // The platform's status_bar_height dimen is looked up by name. If it is absent, the id is
        // 0 and the overlay gets height 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        // Being added last, the overlay is drawn above the existing content at the top edge.
        decorView.addView(statusBarView);
    }

    /**
     * Takes a colour value, not a resource id as setStatusBarBackground does, and has no effect
     * before onCreate.
     */
    public final void setStatusBarColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }
}
