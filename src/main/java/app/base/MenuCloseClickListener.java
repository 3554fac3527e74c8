/*
 * A click handler that dismisses the menu activity's oops dialog. The dialog is read from the
 * activity at click time, not captured when the listener is built.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.MenuActivity;

public final class MenuCloseClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    public MenuCloseClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.oopsDialog.dismiss();
    }
}
