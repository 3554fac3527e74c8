/*
 * Immutable description of one image decode: the cache key, URL, source, target width, listener
 * and sequence number, along with the priority, tag and cacheable flag read from a DecodeConfig.
 * Every field is final and set once in the constructor.
 */
package app.request;

import android.graphics.BitmapFactory;

import s3.DecodeConfig;
import t3.ImageSource;
import w3.DecodeListener;

public final class DecodeRequest {

    public final String key;
    public final String url;
    public final ImageSource source;
    public final int priority;
    public final int targetWidth;
    public final DecodeListener listener;
    public final Object tag;
    public final boolean cacheable;
    public final BitmapFactory.Options options;
    public final int sequence;

    /**
     * config and config.options must be non-null, otherwise the constructor throws
     * NullPointerException.
     */
    public DecodeRequest(final String key, final String url, final ImageSource source,
                         final int maxSize, final DecodeListener l, final DecodeConfig config, final int sequence) {

        this.key = key;
        this.url = url;
        this.source = source;
        this.priority = config.priority;
        // The maxSize argument is stored as targetWidth.
        this.targetWidth = maxSize;
        this.listener = l;
        this.tag = config.tag;
        this.cacheable = config.cacheable;
        // Copy of the decoding options so later changes to the config don't affect this request
        this.options = new BitmapFactory.Options();
        // Only the fields assigned below are copied; every other Options field, such as outWidth,
        // keeps the default of a new Options object.
        this.options.inDensity = config.options.inDensity;
        this.options.inDither = config.options.inDither;
        this.options.inInputShareable = config.options.inInputShareable;
        this.options.inJustDecodeBounds = config.options.inJustDecodeBounds;
        this.options.inPreferredConfig = config.options.inPreferredConfig;
        this.options.inPurgeable = config.options.inPurgeable;
        this.options.inSampleSize = config.options.inSampleSize;
        this.options.inScaled = config.options.inScaled;
        this.options.inScreenDensity = config.options.inScreenDensity;
        this.options.inTargetDensity = config.options.inTargetDensity;
        // The temporary buffer and the inBitmap below are copied as references, so this request
        // shares them with the config.
        this.options.inTempStorage = config.options.inTempStorage;
        this.options.inPreferQualityOverSpeed = config.options.inPreferQualityOverSpeed;
        this.options.inBitmap = config.options.inBitmap;
        this.options.inMutable = config.options.inMutable;
        this.sequence = sequence;

    }

}
