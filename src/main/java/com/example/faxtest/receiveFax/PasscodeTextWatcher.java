/*
 * Drives the four-digit passcode entry on the fax preview screen. Each change of the trimmed text
 * repaints the four dots. At exactly four characters, the first entry is stored on the activity
 * and the field is cleared after 500 ms for confirmation. A matching second entry locks the
 * activity, saves the passcode to preferences, updates the lock label and icon and flags the
 * database via FaxDao. The locked flag set here is what BiometricToggleListener checks before it
 * starts biometric authentication, and each clear of the field through setText runs
 * afterTextChanged again and resets the dots.
 */
package com.example.faxtest.receiveFax;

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

/**
 * Fills four dots as characters are typed. At four characters it runs a set-then-confirm flow: the
 * first entry is kept in activity.passcodeValue, and the second must match it.
 */
public final class PasscodeTextWatcher implements TextWatcher {
    /**
     * The activity holds the shared state: passcodeValue, locked, prefs, the database and the
     * loadHandler used for the delay.
     */
    public final ReceiveFaxPreviewActivity activity;
    public final View dot1;
    public final View dot2;
    public final View dot3;
    public final View dot4;
    public final EditText input;
    public final TextView hintView;
    /**
     * This value is passed to FaxDao.setFaxEncoded on confirmation; the typed code is kept
     * separately in activity.passcodeValue.
     */
    public final String passcode;
    /**
     * Its visibility decides whether a confirmed passcode also closes the dialog.
     */
    public final RelativeLayout layout;
    public final Dialog dialog;
    /**
     * This layout shakes on a mismatch; it is separate from layout.
     */
    public final RelativeLayout shakeLayout;

    public PasscodeTextWatcher(ReceiveFaxPreviewActivity activity, View dot1, View dot2, View dot3, View dot4, EditText input, TextView hintView, String passcode, RelativeLayout layout, Dialog dialog, RelativeLayout shakeLayout) {
        this.activity = activity;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
        this.dot4 = dot4;
        this.input = input;
        this.hintView = hintView;
        this.passcode = passcode;
        this.layout = layout;
        this.dialog = dialog;
        this.shakeLayout = shakeLayout;
    }

    /**
     * Only afterTextChanged reacts to input; this method and onTextChanged are required by
     * TextWatcher and do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n1, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n1, int n2, int n3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Null, empty and all-space text all reset the dots, so setText(null) and setText("") both
        // end here.
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            dot1.setBackgroundResource(R.drawable.passcode_empty);
            dot2.setBackgroundResource(R.drawable.passcode_empty);
            dot3.setBackgroundResource(R.drawable.passcode_empty);
            dot4.setBackgroundResource(R.drawable.passcode_empty);
            return;
        }
        // Trimming ignores only leading and trailing spaces, so "1 23" still counts as four
        // characters.
        String password = editable.toString().trim();
        switch (password.length()) {
            case 0: {
                dot1.setBackgroundResource(R.drawable.passcode_empty);
                dot2.setBackgroundResource(R.drawable.passcode_empty);
                dot3.setBackgroundResource(R.drawable.passcode_empty);
                dot4.setBackgroundResource(R.drawable.passcode_empty);
                break;
            }
            // Cases 1 to 3 fill that many dots from the left, e.g. "12" fills dot1 and dot2.
            case 1: {
                dot1.setBackgroundResource(R.drawable.passcode_entered);
                dot2.setBackgroundResource(R.drawable.passcode_empty);
                dot3.setBackgroundResource(R.drawable.passcode_empty);
                dot4.setBackgroundResource(R.drawable.passcode_empty);
                break;
            }
            case 2: {
                dot1.setBackgroundResource(R.drawable.passcode_entered);
                dot2.setBackgroundResource(R.drawable.passcode_entered);
                dot3.setBackgroundResource(R.drawable.passcode_empty);
                dot4.setBackgroundResource(R.drawable.passcode_empty);
                break;
            }
            case 3: {
                dot1.setBackgroundResource(R.drawable.passcode_entered);
                dot2.setBackgroundResource(R.drawable.passcode_entered);
                dot3.setBackgroundResource(R.drawable.passcode_entered);
                dot4.setBackgroundResource(R.drawable.passcode_empty);
                break;
            }
            // Four or more characters fill every dot before the length is checked.
            default: {
                dot1.setBackgroundResource(R.drawable.passcode_entered);
                dot2.setBackgroundResource(R.drawable.passcode_entered);
                dot3.setBackgroundResource(R.drawable.passcode_entered);
                dot4.setBackgroundResource(R.drawable.passcode_entered);
                // Example: pasting "123456" fills all dots, then the text is cut to "1234" and
                // handled when afterTextChanged runs again.
                if (password.length() > 4) {
                    password = password.substring(0, 4);
                    // setText fires afterTextChanged again with the four-character value, and
                    // that run handles it.
                    input.setText(password);
                    break;
                }
                // First entry is remembered, the second one must confirm it
                if (TextUtils.isEmpty(activity.passcodeValue)) {
                    activity.passcodeValue = password;
                    // The delay keeps the fourth dot visible for a moment before the hint changes
                    // and the field clears for the second entry.
                    activity.loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hintView.setText(activity.getResources().getString(R.string.confirm_passcode));
                            input.setText("");
                        }
                    }, 500);
                    break;
                }
                // Example: a first entry of "1234" followed by "1234" matches and locks, while
                // "1243" falls through to the shake.
                if (activity.passcodeValue.equals(password)) {
                    activity.locked = true;
                    // commit stores the code under "pdf_passcode" before returning.
                    activity.prefs.edit().putString("pdf_passcode", activity.passcodeValue).commit();
                    activity.passcodeText.setText(activity.getResources().getString(R.string.lock));
                    // themeMode 1 selects the _b icon, and any other value selects the _w icon.
                    if (activity.themeMode == 1) {
                        activity.passcodeIcon.setImageResource(R.drawable.sl_passcode_b);
                    } else {
                        activity.passcodeIcon.setImageResource(R.drawable.sl_passcode_w);
                    }
                    // The database call uses the passcode field from the constructor, not the
                    // typed value, together with 1.
                    FaxDao.setFaxEncoded(activity.database, passcode, 1);
                    // The dialog is dismissed only when layout is not visible.
                    if (layout.getVisibility() == View.VISIBLE) break;
                    dialog.dismiss();
                    break;
                }
                // On a mismatch the field shakes and clears. passcodeValue keeps the first entry, so
                // the next four characters are checked against it again.
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.psw_shake);
                shakeLayout.startAnimation(shakeAnim);
                // setText(null) runs afterTextChanged again with empty text, which resets all four
                // dots.
                input.setText(null);
            }
        }
    }
}
