/*
 * Drives a four-dot passcode entry and sets the passcode once the same four characters are typed
 * twice. After each edit the dots show how many characters are typed, and input longer than four
 * is cut back to four. The first complete entry is kept in the activity's pendingTag and the field
 * is cleared for a confirmation. A matching second entry locks the document in the preferences and
 * in its folder settings, while a mismatch shakes the view and clears the field.
 */
package com.example.faxtest.document;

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

import app.util.DocumentHelper;

import org.json.JSONObject;

public final class PasscodeTextWatcher implements TextWatcher {
    public final Dialog dialog;
    public final EditDocumentActivity activity;
    public final View dot1;
    public final View dot2;
    public final View dot3;
    public final View dot4;
    public final EditText passcodeInput;
    public final TextView statusText;
    public final RelativeLayout shakeView;
    public final RelativeLayout lockLayout;

    public PasscodeTextWatcher(EditDocumentActivity context, View view1, View view2, View view3, View view4, EditText
            view, TextView view5, RelativeLayout view6, Dialog lock, RelativeLayout view7) {
        activity = context;
        dot1 = view1;
        dot2 = view2;
        dot3 = view3;
        dot4 = view4;
        passcodeInput = view;
        statusText = view5;
        lockLayout = view6;
        dialog = lock;
        shakeView = view7;
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // A null editable counts as empty, and spaces are trimmed before counting.
        String pass = (editable != null) ? editable.toString().trim() : null;
        if (!TextUtils.isEmpty(pass)) {
            pass = editable.toString().trim();
            // The number of filled dots follows the length; four or more fill all of them.
            switch (pass.length()) {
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
                    // For example, "12345" becomes "1234", and setting it runs this method again
                    // with four characters.
                    if (pass.length() > 4) {
                        pass = pass.substring(0, 4);
                        // Setting the text runs this watcher again with the four characters,
                        // which handles the entry.
                        passcodeInput.setText(pass);
                        return;
                    }
                    // The 500 ms delay lets the fourth dot show before the field clears. Clearing
                    // runs this watcher again with empty text, which empties the dots.
                    if (TextUtils.isEmpty(activity.pendingTag)) { // first entry, ask to confirm
                        activity.pendingTag = pass;
                        activity.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(activity.getResources().getString(R.string.confirm_passcode));
                                passcodeInput.setText("");
                            }
                        }, 500);
                    } else {
                        // Each second entry is compared with the stored first one.
                        if (activity.pendingTag.equals(pass)) { // passcode matched
                            activity.locked = true;
                            activity.hasChanges = true;
                            // The passcode is saved before the settings file, so it stays saved
                            // even if the file step throws.
                            activity.prefs.edit().putString("pdf_passcode", activity.pendingTag).commit();
                            try {
                                // The document folder's settings JSON is marked with isEncode set
                                // to 1.
                                JSONObject obj = DocumentHelper.readSettings(activity.folderPath);
                                obj.put("isEncode", 1);

                                DocumentHelper.writeSettings(activity.folderPath, obj);

                                activity.lockLabel.setText(activity.getResources().getString(R.string.lock));
                                if (activity.nightMode == 1) {
                                    activity.lockIcon.setImageResource(2131231613);
                                } else {
                                    activity.lockIcon.setImageResource(2131231612);
                                }

                                // The dialog closes only when lockLayout is not visible.
                                if (lockLayout.getVisibility() != View.VISIBLE) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else { // passcode not matched
                            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.psw_shake);
                            shakeView.startAnimation(shake);
                            // Clearing runs the watcher again with empty text, which resets all
                            // four dots.
                            passcodeInput.setText(null);
                        }

                    }
                    break;
            }
        } else {
            dot1.setBackgroundResource(R.drawable.passcode_empty);
            dot2.setBackgroundResource(R.drawable.passcode_empty);
            dot3.setBackgroundResource(R.drawable.passcode_empty);
            dot4.setBackgroundResource(R.drawable.passcode_empty);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }
}
