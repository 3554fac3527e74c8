// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): the entries of a folder listing.
package com.box.boxjavalibv2.dao;

import java.util.List;

public class BoxCollection {
    private final List<BoxItem> entries;
    private final int totalCount;

    public BoxCollection(List<BoxItem> entries, int totalCount) {
        this.entries = entries;
        this.totalCount = totalCount;
    }

    public List<BoxItem> getEntries() {
        return entries;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
