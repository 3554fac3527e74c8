package com.example.faxtest;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; used for the "not now" button. The dialog button still
 * closes the dialog by itself.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
