/*
 * Runnable that cancels its toast, letting showToast cut a toast short.
 */
package com.example.faxtest;

import android.widget.Toast;

public final class ToastCanceler implements Runnable {
	
	private final Toast toast;
	
	public ToastCanceler(Toast toast) {
		this.toast = toast;
	}

	@Override
	public final void run() {
		toast.cancel();
	}

}
