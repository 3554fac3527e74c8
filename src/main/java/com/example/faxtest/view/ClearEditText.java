/*
 * EditText that formats phone numbers as they are typed, using a PhoneNumberFormattingTextWatcher
 * subclass. When formatEnabled is set, it also recolors the text depending on whether the
 * formatted result passes PhoneNumberUtils.isGlobalPhoneNumber. After every edit, the text is
 * forwarded to textChangeListener, which must be a SearchTextListener because it is cast to one.
 * The constructor creates a watcher for "CN" without registering it, so neither formatting nor
 * forwarding happens until setWatch is called.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.base.SearchTextListener;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    public OnTextChangeListener textChangeListener;
    public boolean formatEnabled = false;
    public PhoneNumberWatcher phoneWatcher;
    /**
     * Re-entry guard: while true, a nested afterTextChanged skips the recolor block.
     */
    public boolean formatting;
    /**
     * Passed to PhoneNumberUtils.formatNumber as the default country ISO code for numbers typed
     * without a country prefix.
     */
    public String areaCode;
    /**
     * A value of 1 picks the first of two text colors for numbers that fail the global-number
     * check; any other value picks the second.
     */
    public int theme = 0;


    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, android.R.attr.editTextStyle);
        formatting = false;
        setOnFocusChangeListener(this);
        phoneWatcher = new PhoneNumberWatcher("CN");
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Removing the old watcher first, which does nothing if it was never added, keeps exactly one
     * formatter attached. For example, setWatch("US") formats by US rules from then on.
     */
    public void setWatch(String contryCode) {
        removeTextChangedListener(phoneWatcher);
        phoneWatcher = new PhoneNumberWatcher(contryCode);
        addTextChangedListener(phoneWatcher);
    }

    public void setAreaCode(String areaCode) {
    }

    public final class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {
        public PhoneNumberWatcher(String country) {
            super(country);
        }

        @Override
        public final synchronized void afterTextChanged(Editable text) {
            // The base formatter runs first and may rewrite the text before it is checked here.
            super.afterTextChanged(text);
            if (formatEnabled) {
                if (formatting)
                    return;
                formatting = true;
                String phoneStr = text.toString();
                String formatNumber = PhoneNumberUtils.formatNumber(phoneStr, areaCode);
                // formatNumber returns null when it cannot format the input; the text color is
                // then left as it was.
                if (formatNumber != null) {
                    if (!PhoneNumberUtils.isGlobalPhoneNumber(formatNumber)) {
                        if (theme == 1) {
                            setTextColor(0xFFE2E2E2);
                        } else {
                            setTextColor(0xFF212121);
                        }
                    } else {
                        setTextColor(0xFFFF0000);
                    }
                }
                formatting = false;
            }

            // The listener receives the text after formatting, on every change, whether or not
            // formatEnabled is set.
            if (textChangeListener != null) {
                ((SearchTextListener) textChangeListener).onTextChanged(text.toString());
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }
    }

    public void setTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public interface OnTextChangeListener {
    }

    public void setTheme(int chooseTheme) {
        this.theme = chooseTheme;
    }
}
