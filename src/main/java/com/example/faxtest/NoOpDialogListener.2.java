package com.example.faxtest;

import android.content.DialogInterface;

/**
 * Does nothing; the dialog button still closes the dialog by itself.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
