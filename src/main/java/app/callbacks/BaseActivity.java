/*
 * Base activity that forces portrait and a title-less window, and lets content draw under a
 * coloured status bar with a transparent spacer view on top. It tracks every live instance in the
 * static ActivityStack.activities stack. startActivityForResult is gated so only one launch passes
 * between resumes, and the overridden lifecycle methods are final, so subclasses cannot replace
 * them.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appxy.tinyfax.R;

import java.util.Stack;

import app.billing.ActivityStack;

public class BaseActivity extends AppCompatActivity {

    /**
     * Cleared by a launch and set again in onResume; it starts true so the first launch goes
     * through.
     */
    public boolean canStart = true;
    /**
     * Spacer view sized to the status bar height and added to the decor view in onCreate.
     */
    public View statusBarView;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // lock orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set statusbar
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Layout-fullscreen lets content extend behind the status bar, which is then painted with
        // the window's status bar colour.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));

        // create and add statusbar view
        statusBarView = new View(this);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
        ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        decorViewGroup.addView(statusBarView);

        // register this activity in the shared activity stack
        if (ActivityStack.instance == null) {
            ActivityStack.instance = new ActivityStack();
        }
        if (ActivityStack.activities == null) {
            ActivityStack.activities = new Stack<>();
        }
        // Activities are added here and removed from the stack in onDestroy.
        ActivityStack.activities.add(this);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Repeated calls before the next onResume, such as quick double taps, are dropped without
        // any launch.
        if (canStart) {
            canStart = false;
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        canStart = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unlike onCreate, a missing stack is not created here, so removal is skipped when no
        // stack exists.
        if (ActivityStack.instance == null) {
            ActivityStack.instance = new ActivityStack();
        }
        if (ActivityStack.activities != null) {
            ActivityStack.activities.remove(this);
        }
        finish();
    }

    private int getStatusBarHeight() {
        // Looks up the platform's "status_bar_height" dimension by name; a missing resource gives
        // id 0 and a height of 0, so the spacer takes no space.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }
}
