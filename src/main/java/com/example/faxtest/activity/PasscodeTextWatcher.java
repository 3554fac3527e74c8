/*
 * Drives the four-digit passcode dialog opened by NewSettingActivity.showPasscodeDialog. Every
 * edit repaints four dots from the trimmed length, and a full entry is checked against
 * activity.pdfPasscode. When that is empty, the entry is stored and ConfirmHintRunnable asks for
 * it again; when it is set, a match saves or removes "pdf_passcode" per turnOn, and a mismatch
 * shakes the code row and clears the field. Clearing or truncating the field re-enters
 * afterTextChanged.
 */
package com.example.faxtest.activity;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;

public final class PasscodeTextWatcher implements TextWatcher {
    public final NewSettingActivity activity;
    public final View point1;
    public final View point2;
    public final View point3;
    public final View point4;
    public final TextView titleView;
    /**
     * True when the dialog sets a passcode, false when it removes the stored one.
     */
    public final boolean turnOn;
    public final Dialog dialog;
    public final RelativeLayout biometricLayout;
    public final RelativeLayout codeLayout;

    public PasscodeTextWatcher(NewSettingActivity activity, View point1, View point2, View point3, View point4, TextView titleView, boolean turnOn, Dialog passcodeDialog, RelativeLayout biometricLayout, RelativeLayout codeLayout){
        this.activity = activity;
        this.point1 = point1;
        this.point2 = point2;
        this.point3 = point3;
        this.point4 = point4;
        this.titleView = titleView;
        this.turnOn = turnOn;
        this.dialog = passcodeDialog;
        this.biometricLayout = biometricLayout;
        this.codeLayout = codeLayout;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty or all-space input, including the field cleared after a mismatch or by
        // ConfirmHintRunnable, shows four empty dots.
        if (s==null || TextUtils.isEmpty(s.toString().trim())){
            point1.setBackgroundResource(R.drawable.passcode_empty);
            point2.setBackgroundResource(R.drawable.passcode_empty);
            point3.setBackgroundResource(R.drawable.passcode_empty);
            point4.setBackgroundResource(R.drawable.passcode_empty);
        }else {
            String passcode = s.toString().trim();
            // The dot count follows the trimmed length: "12" fills two dots, and anything from
            // four characters up fills all four.
            switch (passcode.length()){
                case 0:
                    point1.setBackgroundResource(R.drawable.passcode_empty);
                    point2.setBackgroundResource(R.drawable.passcode_empty);
                    point3.setBackgroundResource(R.drawable.passcode_empty);
                    point4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                case 1:
                    point1.setBackgroundResource(R.drawable.passcode_entered);
                    point2.setBackgroundResource(R.drawable.passcode_empty);
                    point3.setBackgroundResource(R.drawable.passcode_empty);
                    point4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                case 2:
                    point1.setBackgroundResource(R.drawable.passcode_entered);
                    point2.setBackgroundResource(R.drawable.passcode_entered);
                    point3.setBackgroundResource(R.drawable.passcode_empty);
                    point4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                case 3:
                    point1.setBackgroundResource(R.drawable.passcode_entered);
                    point2.setBackgroundResource(R.drawable.passcode_entered);
                    point3.setBackgroundResource(R.drawable.passcode_entered);
                    point4.setBackgroundResource(R.drawable.passcode_empty);
                    break;
                default:
                    point1.setBackgroundResource(R.drawable.passcode_entered);
                    point2.setBackgroundResource(R.drawable.passcode_entered);
                    point3.setBackgroundResource(R.drawable.passcode_entered);
                    point4.setBackgroundResource(R.drawable.passcode_entered);
                    // Longer input is cut back to four characters. setText calls this method again
                    // with the shorter text, so returning here stops the check from running twice;
                    // for example, pasting "123456" is checked as "1234" on the nested call.
                    if (passcode.length()>4){
                        passcode = passcode.substring(0,4);
                        activity.passcodeEditText.setText(passcode);
                        return;
                    }

                    // First entry is stored, the second one must confirm it
                    if (TextUtils.isEmpty(activity.pdfPasscode)){
                        activity.pdfPasscode = passcode;
                        // The 500 ms delay leaves the fourth dot visible before the title changes
                        // and the field empties.
                        new Handler().postDelayed(new ConfirmHintRunnable(this),500);
                    }else {
                        // When turning off, pdfPasscode was preloaded from prefs, so this compares
                        // the entry directly with the stored passcode.
                        if (activity.pdfPasscode.equals(passcode)) {
                            if (!turnOn) {
                                activity.pdfPasscode = null;
                                activity.passcodeEnabled = false;
                                // Writing null through putString removes the key, and the
                                // biometric flag is cleared along with it.
                                activity.prefs.edit().putString("pdf_passcode",activity.pdfPasscode).commit();
                                boolean biometric = false;
                                activity.prefs.edit().putBoolean("biometric", biometric).commit();
                                dialog.dismiss();
                            } else {
                                activity.pdfPasscode = passcode;
                                activity.passcodeEnabled = true;
                                activity.prefs.edit().putString("pdf_passcode",activity.pdfPasscode).commit();
                                // With the biometric row visible, the dialog stays open so the
                                // biometric switch can be turned on now that passcodeEnabled is
                                // true; Done closes it.
                                if (biometricLayout.getVisibility()!=View.VISIBLE){
                                    dialog.dismiss();
                                }
                            }

                        } else {
                            // pdfPasscode keeps the first entry, so the confirmation must match
                            // it: 1234 then 1235 shakes, and 1234 then succeeds.
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.psw_shake);
                            codeLayout.startAnimation(animation);
                            activity.passcodeEditText.setText(null);
                        }
                    }
            }
        }
    }
}
