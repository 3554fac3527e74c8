// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): a file and its size in bytes.
package com.box.boxjavalibv2.dao;

public class BoxFile extends BoxItem {
    protected Double size;

    public BoxFile(String id, String name, Double size) {
        super(id, "file", name);
        this.size = size;
    }

    public Double getSize() {
        return size;
    }
}
