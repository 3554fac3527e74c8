/*
 * A dialog button listener that ignores both the click and the button index.
 */
package com.example.faxtest.activity;

import android.content.DialogInterface;

public final class SendFaxCancelClickListener implements DialogInterface.OnClickListener {
    public SendFaxCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
