package com.example.faxtest;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; used for the "not now" button.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
