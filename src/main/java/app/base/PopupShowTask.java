/*
 * Runnable that shows a PopupWindow anchored below MenuActivity's recArchView. Any exception is
 * printed rather than thrown, so a failed show does not reach the thread that ran the task.
 */
package app.base;

import android.widget.PopupWindow;

import com.example.faxtest.activity.MenuActivity;

public final class PopupShowTask implements Runnable {
    public final MenuActivity activity;
    public final PopupWindow window;
    @Override
    public final void run() {
        try {
            window.showAsDropDown(activity.recArchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

// Constructor
    public PopupShowTask(final MenuActivity activity_, final PopupWindow window_) {
       activity = activity_;
       window = window_;
    }
}
