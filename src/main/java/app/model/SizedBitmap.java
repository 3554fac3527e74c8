/*
 * Pairs a bitmap with an integer size; both are public and unchecked.
 */
package app.model;

import android.graphics.Bitmap;

public final class SizedBitmap {
    public Bitmap bitmap;
    public int size;
}
