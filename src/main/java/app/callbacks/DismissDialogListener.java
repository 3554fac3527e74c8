/*
 * View click handler whose only effect is to dismiss the dialog passed to its constructor.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {

  public final Dialog dialog;

  public DismissDialogListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    dialog.dismiss();
  }
}
