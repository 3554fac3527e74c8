// Stand-in for the Box SDK v2 (box-android-sdk-v2): where the picker keeps item thumbnails (a cache folder; the lists here draw type icons).
package com.box.boxandroidlibv2.manager;

import java.io.File;

public class ThumbnailManager {
    private final File cacheDirectory;

    public ThumbnailManager(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        cacheDirectory.mkdirs();
    }

    public File getCacheDirectory() {
        return cacheDirectory;
    }
}
