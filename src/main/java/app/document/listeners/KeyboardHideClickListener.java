/*
 * On a click, passes the stored EditText to AppUtils.showKeyboardDelayed. The listener holds no
 * other state.
 */
package app.document.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

public final class KeyboardHideClickListener implements View.OnClickListener {
        public final EditText editText;

        @Override
        public void onClick(View v) {
            AppUtils.showKeyboardDelayed(editText);
        }

        public KeyboardHideClickListener(EditText editText) {
            this.editText = editText;
        }
    }
