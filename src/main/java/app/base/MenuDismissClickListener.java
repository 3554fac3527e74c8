/*
 * A click handler that dismisses the menu activity's rate dialog. The dialog is read from the
 * activity at click time rather than captured when the listener is created.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.MenuActivity;

public final class MenuDismissClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    public MenuDismissClickListener(MenuActivity menuActivity) {
        this.activity = menuActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.rateDialog.dismiss();
    }
}
