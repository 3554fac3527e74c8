/*
 * Background job that builds a preview thumbnail for one scanned page and hands it back to the UI
 * thread. A Uri source goes through BitmapUtils.decodeUri with bounds 300 by 400; otherwise the
 * file at path is decoded in two passes and rotated by the angle ImageUtils reports. The result,
 * null on failure, is cached on the PdfRenderState and then posted to the owner's uiHandler for
 * updateHolder.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import app.crop.BitmapUtils;
import app.model.PdfRenderState;
import app.util.ImageUtils;

import java.io.FileInputStream;

public final class BitmapDecodeTask implements Runnable {
	public final ScanPreviewAdapter owner;
	public final Uri uri;
	public final String path;
	public final PdfRenderState item;
	public final ScanPreviewAdapter.PreviewViewHolder callback;

	public BitmapDecodeTask(ScanPreviewAdapter owner, Uri uri, String path, PdfRenderState item, ScanPreviewAdapter.PreviewViewHolder callback) {
		this.owner = owner;
		this.uri = uri;
		this.path = path;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		if (uri != null) {
			bitmap = BitmapUtils.decodeUri(owner.context, uri, 300, 400);
		} else {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the image dimensions into o, so a sample size can be
				// chosen before any pixels are allocated.
				o.inJustDecodeBounds = true;
				FileInputStream inputStream = new FileInputStream(path);
				BitmapFactory.decodeStream(inputStream, new Rect(), o);
				inputStream.close();
				// Decode with inSampleSize
				o.inSampleSize = BitmapUtils.calculateInSampleSize(o, 300, 400);
				o.inJustDecodeBounds = false;
				// The first stream was consumed by the bounds pass, so a fresh stream is opened
				// for the real decode.
				inputStream = new FileInputStream(path);
				Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, o);
				inputStream.close();

				int rotationAngle = ImageUtils.getRotationFromPath(path);
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationAngle);
				// Applying the rotation matrix here produces an upright bitmap; the true flag
				// filters the rotated pixels.
				Bitmap rotatedBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
				bitmap = rotatedBitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The lambda needs an effectively final copy of the result.
		final Bitmap finalBitmap = bitmap;
		item.cachedBitmap = finalBitmap;
		owner.uiHandler.post(() -> owner.updateHolder(finalBitmap, callback));
	}
}
