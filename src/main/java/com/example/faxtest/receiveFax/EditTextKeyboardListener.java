/*
 * Click listener that, on any click of the view it is attached to, asks AppUtils to open the soft
 * keyboard for the EditText it holds, after a delay.
 */
package com.example.faxtest.receiveFax;

import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

public final class EditTextKeyboardListener implements View.OnClickListener {
    public final EditText editText;

    public EditTextKeyboardListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showKeyboardDelayed(editText);
    }
}
