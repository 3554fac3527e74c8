/*
 * Click listener that passes its EditText to AppUtils.showKeyboardDelayed; showPasscodeDialog uses
 * it so tapping the passcode dots reopens input.
 */
package com.example.faxtest.fragment;

import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

public final class ShowKeyboardOnClick implements View.OnClickListener {
    public final EditText editText;

    @Override
    public void onClick(View it) {
        AppUtils.showKeyboardDelayed(editText);
    }

    public ShowKeyboardOnClick(EditText editText) {
        this.editText = editText;
    }
}
