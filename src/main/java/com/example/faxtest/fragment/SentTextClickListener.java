/*
 * Click listener that shows the soft keyboard for its EditText through
 * AppUtils.showKeyboardDelayed, whatever view the click came from.
 */
package com.example.faxtest.fragment;

import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

public final class SentTextClickListener implements View.OnClickListener {
    public final EditText text;

    public SentTextClickListener(EditText text) {
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        AppUtils.showKeyboardDelayed(this.text);
    }
}
