/*
 * A dialog click listener with an empty body; clicks are accepted and ignored.
 */
package com.example.faxtest.activity;

import android.content.DialogInterface;

public final class SendFaxNoOpClickListener implements DialogInterface.OnClickListener {
    public SendFaxNoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
