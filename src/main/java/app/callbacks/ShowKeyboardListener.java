/*
 * Click handler that asks AppUtils to show the soft keyboard for the given EditText after a delay.
 */
package app.callbacks;

import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

public final class ShowKeyboardListener implements View.OnClickListener {

  public final EditText editText;

  public ShowKeyboardListener(EditText editText) {
    this.editText = editText;
  }

  @Override
  public void onClick(View view) {
    AppUtils.showKeyboardDelayed(editText);
  }
}
