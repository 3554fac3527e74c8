/*
 * Worker job that decodes a full-size page image from a file path off the UI thread, then posts a
 * BitmapPostTask to the owner's handler to display it. Nothing is posted when the path is empty or
 * the file is missing.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.model.PdfRenderState;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public final class BitmapLoadTask implements Runnable {
	public final ScanPagerAdapter owner;
	public final String path;
	public final PdfRenderState item;
	public final ImageViewTouch imageView;

	public BitmapLoadTask(ScanPagerAdapter owner, String path, PdfRenderState item, ImageViewTouch imageView) {
		this.owner = owner;
		this.path = path;
		this.item = item;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(path)) {
			final File file = new File(path);
			if (file.exists()) {
				final BitmapFactory.Options options = new BitmapFactory.Options();

				// Default options mean no subsampling; a null result is still passed on and
				// filtered by BitmapPostTask.
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				owner.handler.post(new BitmapPostTask(this, bitmap));
			}
		}
	}
}
