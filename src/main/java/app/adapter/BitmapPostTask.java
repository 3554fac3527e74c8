/*
 * Runs on the handler's thread to finish a BitmapLoadTask: stores the decoded bitmap on the page
 * item and shows a page-fitted copy.
 */
package app.adapter;

import android.graphics.Bitmap;

import app.crop.BitmapUtils;

public final class BitmapPostTask implements Runnable {
	public final BitmapLoadTask loadTask;
	public final Bitmap bitmap;

	public BitmapPostTask(BitmapLoadTask loadTask, Bitmap bitmap) {
		this.loadTask = loadTask;
		this.bitmap = bitmap;

	}

	@Override
	public void run() {
		// Null or zero-height results leave the view unchanged.
		if (bitmap != null && bitmap.getHeight() > 0) {
			loadTask.item.pageBitmap = bitmap;
			Bitmap fitted = BitmapUtils.fitToPage(loadTask.owner.context, bitmap);
			loadTask.imageView.setImageBitmap(fitted);
		}
	}
}
