/*
 * Drives a four-digit passcode entry in a dialog. After each edit it lights one dot per entered
 * character. When four characters are present, it stores them as the first entry, accepts a
 * matching second entry, or shakes the layout and clears the input on a mismatch. The first entry
 * is kept in the activity's statusText across edits, so each later attempt is checked against it.
 * On acceptance it saves the passcode to shared preferences, updates the lock label and icon, and
 * flags faxes through FaxDao.setFaxEncoded.
 */
package com.example.faxtest;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import app.db.FaxDao;

public final class PasscodeWatcher implements TextWatcher {
    public final Activity_Detail detail;
    public final View dot1;
    public final View dot2;
    public final View dot3;
    public final View dot4;
    public final EditText passcodeInput;
    public final TextView hintText;
    public final String passcode;
    public final RelativeLayout bottomLayout;
    public final Dialog dialog;
    public final RelativeLayout shakeLayout;

    public PasscodeWatcher(Activity_Detail activity_Detail, View view, View view1, View view2, View view3, EditText editText, TextView textView, String str, RelativeLayout relativeLayout, Dialog dialog, RelativeLayout relativeLayout2) {
        this.detail = activity_Detail;
        this.dot1 = view;
        this.dot2 = view1;
        this.dot3 = view2;
        this.dot4 = view3;
        this.passcodeInput = editText;
        this.hintText = textView;
        this.passcode = str;
        this.bottomLayout = relativeLayout;
        this.dialog = dialog;
        this.shakeLayout = relativeLayout2;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Whitespace is trimmed before counting, so spaces never light a dot. A null or blank text
        // resets all four dots.
        if (s == null || TextUtils.isEmpty(s.toString().trim())) {
            dot1.setBackgroundResource(R.drawable.passcode_empty);
            dot2.setBackgroundResource(R.drawable.passcode_empty);
            dot3.setBackgroundResource(R.drawable.passcode_empty);
            dot4.setBackgroundResource(R.drawable.passcode_empty);
        } else {
            String entered = s.toString().trim();
            switch (entered.length()) {
                case 0:
                    dot1.setBackgroundResource(R.drawable.passcode_empty);
                    dot2.setBackgroundResource(R.drawable.passcode_empty);
                    dot3.setBackgroundResource(R.drawable.passcode_empty);
                    dot4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                case 1:
                    dot1.setBackgroundResource(R.drawable.passcode_entered);
                    dot2.setBackgroundResource(R.drawable.passcode_empty);
                    dot3.setBackgroundResource(R.drawable.passcode_empty);
                    dot4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                case 2:
                    dot1.setBackgroundResource(R.drawable.passcode_entered);
                    dot2.setBackgroundResource(R.drawable.passcode_entered);
                    dot3.setBackgroundResource(R.drawable.passcode_empty);
                    dot4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                case 3:
                    dot1.setBackgroundResource(R.drawable.passcode_entered);
                    dot2.setBackgroundResource(R.drawable.passcode_entered);
                    dot3.setBackgroundResource(R.drawable.passcode_entered);
                    dot4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                default:
                    dot1.setBackgroundResource(R.drawable.passcode_entered);
                    dot2.setBackgroundResource(R.drawable.passcode_entered);
                    dot3.setBackgroundResource(R.drawable.passcode_entered);
                    dot4.setBackgroundResource(R.drawable.passcode_entered);

                    // Text longer than four characters is cut to four and written back, which
                    // fires this watcher again with exactly four. Returning here keeps the longer
                    // text from being evaluated as well.
                    if (entered.length() > 4) {
                        entered = entered.substring(0, 4);
                        passcodeInput.setText(entered);
                        return;
                    }

                    // first entry is stored, the second one must confirm it
                    if (TextUtils.isEmpty(detail.statusText)) {
                        detail.statusText = entered;
                        // The 500 ms delay lets the fourth dot show before the field is cleared.
                        // Clearing the field re-enters this method with empty text and resets the
                        // dots for the confirmation pass.
                        detail.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hintText.setText(detail.getResources().getString(R.string.confirm_passcode));
                                passcodeInput.setText("");
                            }
                        }, 500L);
                    } else if (detail.statusText.equals(entered)) {
                        detail.openPassLock = true;
                        // commit writes the preference synchronously, before the label and icon
                        // are updated.
                        detail.spf.edit().putString("pdf_passcode", detail.statusText).commit();
                        detail.passwordText.setText(detail.getResources().getString(R.string.lock));
                        // themeType 1 selects the night lock icon; any other value uses the
                        // default icon.
                        if (detail.themeType == 1) {
                            detail.detail_image_password.setImageResource(R.drawable.ic_lock_night);
                        } else {
                            detail.detail_image_password.setImageResource(R.drawable.ic_lock);
                        }
                        // The string given to the constructor, not the digits just entered, is
                        // what gets passed to FaxDao.setFaxEncoded with the value 1.
                        FaxDao.setFaxEncoded(detail.db, passcode, 1);
                        // The dialog is closed here only when bottomLayout is not visible;
                        // otherwise it stays open.
                        if (bottomLayout.getVisibility() != View.VISIBLE) {
                            dialog.dismiss();
                        }
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(detail, R.anim.psw_shake);
                        shakeLayout.startAnimation(anim);
                        // statusText is kept, so the next four digits are compared with the first
                        // entry again.
                        passcodeInput.setText(null);
                    }
                    break;
            }
        }
    }
}
