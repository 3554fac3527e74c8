/*
 * Mutable record for an image and its optional thumbnail; width, height and position start at
 * zero.
 */
package app.model;

import android.graphics.Bitmap;

public final class ImageRecord {

    public String type;
    public String key;
    public String name;
    public String label;
    public Bitmap thumbnail;
    public long timestamp;
    public int width = 0;
    public int height = 0;
    public int position = 0;

}
