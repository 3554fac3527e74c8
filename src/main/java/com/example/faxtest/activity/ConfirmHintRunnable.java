/*
 * Moves the passcode dialog from first entry to confirmation: it sets the confirm title and clears
 * the entry field, which also empties the four dots.
 */
package com.example.faxtest.activity;

import com.appxy.tinyfax.R;

public final class ConfirmHintRunnable implements Runnable{
    public final PasscodeTextWatcher watcher;

    public ConfirmHintRunnable(PasscodeTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.titleView.setText(watcher.activity.getResources().getString(R.string.confirm_passcode));
        watcher.activity.passcodeEditText.setText("");
    }
}
