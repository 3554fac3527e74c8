/*
 * Click listener that shows the soft keyboard for its stored EditText through AppUtils, used to
 * reopen passcode entry.
 */
package com.example.faxtest.fragment;

import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

public final class ShowKeyboardOnClickListener implements View.OnClickListener {
    public final EditText editText;

    public ShowKeyboardOnClickListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showKeyboardDelayed(editText);
    }
}
