package imaging;

import android.opengl.GLES10;

import sizing.ImageSize;

public final class TextureLimits {
    public static int[] sizeBuffer;
    public static ImageSize bitmapPool;

    // Largest bitmap size usable as a GL texture, never below 2048
    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int max = Math.max(maxTextureSize[0], 2048);
        // Square limit. For example, a reported maximum of 4096 gives 4096x4096, and a reported 0
        // gives 2048x2048.
        bitmapPool = new ImageSize(max, max);
    }
}
